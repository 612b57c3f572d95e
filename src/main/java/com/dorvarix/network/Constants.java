/*
 * Holds the shared string keys, enums, messages and numeric settings used by the network classes.
 * ApiClient builds hosts from the REGION_ values, chooses among them with Region, puts EventName
 * labels into event paths, and uses CONNECT_TIMEOUT_MS for its client timeouts.
 */
package com.dorvarix.network;

/**
 * This class contains constants uses by network class 
 * 
 *
 */
public class Constants {

	public static final String KEY_UC="uc";
	public static final String KEY_DB="db";
	public static final String KEY_DC="dc";
	public static final String KEY_DD="dd";
	public static final String KEY_DE="de";
	public static final String KEY_DF="df";	
	/**
	 * sendGetRequest replaces the value under this key with the current timestamp on every request
	 * whose map already carries it.
	 */
	public static final String KEY_DG="dg";
	public static final String KEY_DH="dh";
	public static final String KEY_DI="di";
	public static final String KEY_DJ="dj";
	public static final String KEY_DK="dk";
	public static final String KEY_DM="dm";
	public static final String KEY_DN="dn";
	public static final String KEY_DO="do";
	public static final String KEY_DP="dp";
	public static final String KEY_UB="ub";
	public static final String KEY_UF="uf";
	public static final String KEY_UG="ug";
	public static final String KEY_UZ="uz";
	public static final String KEY_EF="ef";
	public static final String KEY_EC="ec";
	public static final String KEY_ED="ed";
	public static final String KEY_EE="ee";
	public static final String KEY_EG="eg";
	public static final String KEY_EH="eh";
	public static final String KEY_EI="ei";
	public static final String KEY_EJ="ej";
	public static final String KEY_US="us";
	public static final String KEY_UH="uh";
	public static final String KEY_UI="ui";
	public static final String KEY_UJ="uj";
	public static final String KEY_UK="uk";
	public static final String KEY_UL="ul";
	public static final String KEY_UM="um";
	public static final String KEY_UN="un";
	public static final String KEY_UO="uo";
	public static final String KEY_UP="up";
	public static final String KEY_UQ="uq";
	public static final String KEY_UR="ur";
	public static final String KEY_UA="ua";
	public static final String KEY_UE="ue";

	public static final String PLATFORM_ANDROID="Android";

	/**
	 * Holds null, so an entry given this value is dropped from ApiClient's query, which skips null
	 * values.
	 */
	public static final String NO_VALUE=null;

	public static final String ENCODING_GZIP="gzip";

	public static final String STATUS_OK="OK";
	public static final String STATUS_NOK="NOK";

	public static final String EVENT_INSTALL="install";

	public static final String KEY_CLICK_TO_APP="s4m_clicktoapp";
	public static final String KEY_REFERRER_ID="referrerId";
	
	// Event names
	public static enum EventName {
		/**
		 * Each label equals its constant's name; ApiClient inserts the label into the event URL
		 * path through toString.
		 */
		install("install"), open("open"), update("update"), purchase(
				"purchase"), subscription("subscription"), connection(
				"connection"), search("search"), action("action"), browsing(
				"browsing");
		private final String label;

		private EventName(String label) {
			this.label = label;
		}

		/**
		 * Compares case-sensitively against the label; null returns false instead of throwing.
		 */
		public boolean matchesLabel(String label) {
			if (label == null) {
				return false;
			}
			return this.label.equals(label);
		}

		public String toString() {
			return label;
		}
	}

	/**
	 * ApiClient switches over all five values to pick a host; a value added here without a case
	 * there would leave the host missing from the URL.
	 */
	public static enum Region {
		EU, US, DEV, BR, SG
	}

	public static enum Scheme2 {
		/**
		 * toString gives the lower-case scheme text; matches compares it case-sensitively and
		 * returns false for null.
		 */
		HTTP("http"), HTTPS("https");
		private final String value;

		Scheme2(String value) {
			this.value = value;
		}

		public boolean matches(String value2) {
			if (value2 == null) {
				return false;
			}
			return this.value.equals(value2);
		}

		public String toString() {
			return value;
		}
	}

	public static enum Operation {
		EVENT_CREATE, USER_UPDATE
	};
	
	
	// Error messages
	public static String MSG_CONNECTION_UNAVAILABLE = "Connexion not available";
	public static String MSG_SESSION_NOT_INITIALIZED = "Session must be intialized use init method";
	public static String MSG_ALREADY_LAUNCHED = "TrackInstall is already launched";

	/**
	 * Not final, so it can be reassigned at run time.
	 */
	public static int RETRY_DELAY = 500;
	
	/**
	 * Used by ApiClient for both the connect timeout and the socket read timeout.
	 */
	public final static int CONNECT_TIMEOUT_MS = 10000; // 10 seconds
	
	public final static String KEY_BUNDLE_ID="bundleId";
	public final static String KEY_TRACK_ID="trackId";
	public final static String KEY_EVENT="event";
	public final static String KEY_DATA="data";
	public final static String KEY_FIRST_RUN="firstrun";
	public final static String KEY_FROM_BACKGROUND_APP="from_backround_app";
	public final static String KEY_LAST_DATE="last_date";
	public final static String KEY_APP_VERSION="app_version";
	public final static String KEY_CRM_APP_ID="crm_app_id";
	public final static String KEY_NEXT_DATE_VALUE="next_date_value";
	public static final String KEY_SERVICE_STATUS = "service_status";
	
	
	// Region identifiers
	public final static String REGION_EU="eu";
	public final static String REGION_US="us";
	public final static String REGION_BR="br";
	public final static String REGION_SG="sg";
	public final static String REGION_DEV="dev";
	
	// Others
	public final static String KEY_UID="uid";
	public final static String KEY_EA="ea";
	public final static String KEY_EB="eb";
	public final static String KEY_S="s";
	public final static String KEY_U="u";
	public final static String KEY_DA="da";
	public final static String KEY_UD="ud";
	
}
