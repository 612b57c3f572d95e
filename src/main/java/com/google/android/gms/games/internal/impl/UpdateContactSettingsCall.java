package com.google.android.gms.games.internal.impl;

import android.os.Bundle;
import android.os.RemoteException;

/* Synthetic class */
class UpdateContactSettingsCall extends NotificationsImpl.ContactSettingsUpdateImpl {

	boolean enabled;
	Bundle settings;


	/**
	 * Passes the flag and Bundle to service.updateContactSettings in that order.
	 */
	@Override
	protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl service) throws RemoteException {
		service.updateContactSettings(this, enabled, settings);
	}

}
