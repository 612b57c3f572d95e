/*
 * Implements notifications with three abstract request bases, each defining what a failed request
 * yields. The clear methods call the service directly and queue nothing. Failed inbox-count and
 * contact-setting loads wrap the status in a small result. A failed contact-settings update
 * returns the Status itself, which is handed back as the Result.
 */
package com.google.android.gms.games.internal.impl;

import com.google.android.gms.common.api.Status;

public final class NotificationsImpl implements com.google.android.gms.games.Notifications {

	abstract static class InboxCountLoadImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

		public com.google.android.gms.games.Notifications.InboxCountResult failedResult(final Status status) {
			return new com.google.android.gms.games.Notifications.InboxCountResult() {
				@Override
				public Status getStatus() {
					return status;
				}

			};
		}

		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}

		/**
		 * Passes null to the base constructor, so these requests are built with a null client, as
		 * are the other two bases.
		 */
		protected InboxCountLoadImpl() {
			super(null);
		}
	}

	abstract static class ContactSettingsUpdateImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

		/**
		 * Returns the status unchanged, so a failed update's result is the same Status object that
		 * was passed in.
		 */
		public Status failedResult(final Status status) {
			return status;
		}

		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}

		protected ContactSettingsUpdateImpl() {
			super(null);
		}
	}


	abstract static class ContactSettingLoadImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl {

		public com.google.android.gms.games.Notifications.ContactSettingLoadResult failedResult(final Status status) {
			return new com.google.android.gms.games.Notifications.ContactSettingLoadResult() {
				@Override
				public Status getStatus() {
					return status;
				}

			};
		}

		@Override
		public com.google.android.gms.common.api.Result createFailedResult(Status status) {
			return failedResult(status);
		}

		protected ContactSettingLoadImpl() {
			super(null);
		}
	}


	@Override
	public void clearAll(com.google.android.gms.common.api.GamesApiClient apiClient) {
		// Falls back to notification types 31 when none are given.
		clear(apiClient, 31);
	}

	@Override
	public void clear(com.google.android.gms.common.api.GamesApiClient apiClient, int notificationTypes) {
		com.google.android.gms.games.internal.GamesClientImpl service = com.google.android.gms.games.Games.getGamesClientImpl(apiClient, false);
		// When no client is returned, the clear is skipped silently, with no exception and nothing
		// returned to the caller.
		if (service != null) {
			service.clearNotifications(notificationTypes);
		}
	}

}
