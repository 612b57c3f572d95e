/*
 * Holds debug controls for the whole process: a static switch, a build-mode lookup that combines
 * that switch with the app's version name, and an ordered registry of per-service request options.
 * Callers edit entries through getServiceUrls, then call saveUrls to write the whole map to shared
 * preferences as JSON through PrefUtils. All state is static, so every caller shares the same
 * switch and map.
 */
package melnevex.lib.debug;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;

import melnevex.lib.request.options.RequestOptions;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.PrefUtils;

public class DebugSettings {
	/**
	 * Defaults to false. getBuildMode reads it, and it outranks the version-name check.
	 */
	private static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean debugEnabled) {
		DebugSettings.debugEnabled = debugEnabled;
	}

	public static class BuildMode {
		public static final int MODE_DEBUG_FORCED = 0;
		public static final int MODE_BUILD = 1;
		public static final int MODE_RELEASE = 2;

		/**
		 * Source-retention marker on getBuildMode's return type; it does not survive compilation.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface BuildModeDef {
		}

		public static
		@BuildModeDef
		int getBuildMode(Context context) {
			// The forced debug flag wins over the version name. Any exception, including a
			// NullPointerException from a null versionName in isBuildVersion, falls back to
			// MODE_RELEASE.
			try {
				if (isDebugEnabled()) {
					return MODE_DEBUG_FORCED;
				} else if (isBuildVersion(context)) {
					return MODE_BUILD;
				} else {
					return MODE_RELEASE;
				}
			} catch (Exception e) {
				return MODE_RELEASE;
			}
		}

		private static boolean isDebugEnabled() {
			return debugEnabled;
		}

		/**
		 * True when the installed version name contains "build" in any case, so "2.1-Build"
		 * counts. A null context or failed package lookup gives false.
		 */
		private static boolean isBuildVersion(Context context) {
			if (context == null) {
				return false;
			}
			String versionName;
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			} catch (Exception e) {
				return false;
			}
			return versionName.toLowerCase().contains("build");
		}

		/**
		 * Also true when the mode lookup threw, because getBuildMode falls back to MODE_RELEASE.
		 */
		public static boolean isRelease(Context context) {
			return getBuildMode(context) == MODE_RELEASE;
		}
	}

	public static class DebugUrlRegistry {
		/**
		 * A LinkedHashMap keeps insertion order, so both iteration and the saved JSON follow the
		 * order of the static block. The same instance is handed out by getServiceUrls, so edits
		 * made there are what saveUrls writes.
		 */
		private static final LinkedHashMap<String, RequestOptions> serviceUrls = new LinkedHashMap<String, RequestOptions>();

		static {
			serviceUrls.put("key_debug_url_account_service", new RequestOptions.Builder("Account Service", "key_debug_url_account_service").build());
			serviceUrls.put("key_debug_url_catalog_service", new RequestOptions.Builder("Catalog Service", "key_debug_url_catalog_service").build());
			serviceUrls.put("key_debug_url_shopv4_service", new RequestOptions.Builder("ShopV4 Service", "key_debug_url_shopv4_service").build());
			serviceUrls.put("key_debug_url_userapi_service", new RequestOptions.Builder("UserApi Service", "key_debug_url_userapi_service").build());
			serviceUrls.put("key_debug_url_userlibrary_service", new RequestOptions.Builder("UserLibrary Service", "key_debug_url_userlibrary_service").build());
			serviceUrls.put("key_debug_url_store_service", new RequestOptions.Builder("Store Service", "key_debug_url_store_service").build());
			serviceUrls.put("key_debug_url_bookservice_service", new RequestOptions.Builder("Book.asmx Service", "key_debug_url_bookservice_service").build());
			serviceUrls.put("key_debug_url_messageapi_service", new RequestOptions.Builder("Message api Service", "key_debug_url_messageapi_service").build());
			serviceUrls.put("key_debug_url_audiocatalog_service", new RequestOptions.Builder("Audio catalog Service", "key_debug_url_audiocatalog_service").build());
			serviceUrls.put("key_debug_url_auuserapi_service", new RequestOptions.Builder("Audio UserApi Service", "key_debug_url_auuserapi_service").build());
			serviceUrls.put("key_debug_url_log_api_service", new RequestOptions.Builder("Log api Service", "key_debug_url_log_api_service").build());
			serviceUrls.put("key_debug_url_analytic_service", new RequestOptions.Builder("Analytic Service", "key_debug_url_analytic_service").build());
			serviceUrls.put("key_debug_url_payment_redeem_googleplay", new RequestOptions.Builder("Redeem Payment Googleplay Service", "key_debug_url_payment_redeem_googleplay").build());
			serviceUrls.put("key_debug_url_payment_paysbuy_service", new RequestOptions.Builder("Payment Paysbuy Service", "key_debug_url_payment_paysbuy_service").build());
			serviceUrls.put("key_debug_url_payment_omise_service", new RequestOptions.Builder("Payment Omise Service", "key_debug_url_payment_omise_service").build());
			serviceUrls.put("key_debug_url_payment_counterservice_service", new RequestOptions.Builder("Payment Counterservice Service", "key_debug_url_payment_counterservice_service").build());
			serviceUrls.put("key_debug_url_payment_center_service", new RequestOptions.Builder("Payment Center Service", "key_debug_url_payment_center_service").build());
			serviceUrls.put("key_debug_url_payment_mol_service", new RequestOptions.Builder("Payment MOL Service", "key_debug_url_payment_mol_service").build());
			serviceUrls.put("key_debug_url_payment_123_service", new RequestOptions.Builder("Payment 123 Service", "key_debug_url_payment_123_service").build());
			serviceUrls.put("key_debug_url_report_problem_service", new RequestOptions.Builder("Payment 123 Service", "key_debug_url_payment_123_service").build());
		}

		/**
		 * Writes the map's current contents, replacing whatever JSON was stored before.
		 */
		public static void saveUrls() {
			persistUrls(serviceUrls);
		}

		public static LinkedHashMap<String, RequestOptions> getServiceUrls() {
			return serviceUrls;
		}

		private static void persistUrls(LinkedHashMap<String, RequestOptions> data) {
			String json = toJson(data);
			// Uses the context held by the MelnevexConfig singleton instead of one passed in by
			// the caller.
			PrefUtils.SwitchUrl.saveSwitchUrlJsonStringInfoToSharePref(MelnevexConfig.getInstance().getContext(), json);
		}

		private static String toJson(LinkedHashMap<String, RequestOptions> data) {
			// The anonymous TypeToken subclass keeps the full generic type, so Gson serializes
			// each value with RequestOptions as its declared type.
			return new Gson().toJson(data, new TypeToken<LinkedHashMap<String, RequestOptions>>() {
			}.getType());
		}
	}

}
