package com.google.android.gms.games.internal.impl;

import android.os.RemoteException;

/* Synthetic class */
class LoadContactSettingsCall extends NotificationsImpl.ContactSettingLoadImpl {

	boolean forceReload;


	/**
	 * Forwards the stored flag to service.loadContactSettings with this request as callback.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.loadContactSettings(this, forceReload);
	}

}
