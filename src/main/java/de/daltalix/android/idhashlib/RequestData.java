/*
 * Builds a read-only map of MD5-hashed identifiers for the device and installation. The
 * installation id is added whenever it is present. The advertising id is added only when the Play
 * services library is linked, the services are available and ad tracking is not limited. Android
 * id, IMEI and Wi-Fi MAC are added only under the condition checked after that, and each is
 * guarded so that a null value or a thrown exception just leaves its key out.
 */
package de.daltalix.android.idhashlib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestData {
	private static final String TAG = RequestData.class.toString();
	/**
	 * Keys are installationId, advertisingIdentifier, androidId, imei and wifiMac; a key is absent
	 * when its source yielded nothing.
	 */
	public final Map<String, String> clientUUIDs;

	public RequestData(final Context context) {

		final PackageManager pm = context.getPackageManager();
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final Map<String, String> clientUUIDs = new HashMap<String, String>();

		final String installationId = InstallationId.getInstallationId(context);
		if (installationId != null) {
			clientUUIDs.put("installationId", MD5Hash.md5Hash(installationId, "MD5"));
		}

		// Probing for the class by name keeps the Play services calls below from running when the
		// library is not on the class path.
		boolean libClassPathExists = true;
		try {
			Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
		} catch (ClassNotFoundException e) {
			libClassPathExists = false;
		}

		boolean useAdvertisingId = false;
		// set when the services libs are linked but the services are missing on the device
		boolean servicesMissing = false;
		if (libClassPathExists) {
			IRLogger.logDebugMessage(TAG, "Google play services libs are linked");
			useAdvertisingId = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

			if (useAdvertisingId) {
				IRLogger.logDebugMessage(TAG, "Google play services found on device.");
				try {
					final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					// With ad tracking limited, no advertising key is added and nothing is logged.
					if (!adInfo.isLimitAdTrackingEnabled()) {
						final String advertisingId = adInfo.getId();
						if (advertisingId != null) {
							final String advertisingMD5 = MD5Hash.md5Hash(advertisingId, "MD5");
							clientUUIDs.put("advertisingIdentifier", advertisingMD5);
							IRLogger.logDebugMessage(TAG, "Advertising ID: " + advertisingMD5);
						} else {
							IRLogger.logDebugMessage(TAG, "Advertising ID is unavailable.");
						}
					}
				} catch (Exception e) {
					IRLogger.logErrorMessage(TAG, e + " while retrieving advertising id: " + e.getMessage());
				}
			} else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
				IRLogger.logDebugMessage(TAG, "Google play services not found on device. Advertising ID" +
						" will not be logged.");
				servicesMissing = true;
			}
		}

		// device ids are only collected when enabled, or when the services are missing on the device
		if (!servicesMissing) {
			// Example: with the libs not linked and device ids disabled, servicesMissing is false
			// and the map is returned holding at most installationId; with the libs linked, the
			// services absent and ids disabled, this check is skipped and collection goes on.
			if (!DeviceIds.getEnabled()) {
				this.clientUUIDs = Collections.unmodifiableMap(clientUUIDs);
				return;
			}
		}

		if (DeviceIds.getEnabled()) {
			IRLogger.logDebugMessage(TAG,"Device id's are enabled and will also be logged.");
		} else {
			IRLogger.logDebugMessage(TAG, "Logging device id's because google play services are not" +
					" installed on the device.");
		}
		
		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null)
			clientUUIDs.put("androidId", MD5Hash.md5Hash(androidId, "MD5"));

		try {
			// Any result other than PERMISSION_DENIED counts as granted; an exception here is
			// logged and leaves imei out.
			if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
				final String imei = tm.getDeviceId();
				if (imei != null)
					clientUUIDs.put("imei", MD5Hash.md5Hash(imei, "MD5"));
			}
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e + " while retrieving device id: " + e.getMessage());
		}

		try {
			if (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
				final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				//NOTE: android.permission.ACCESS_WIFI_STATE required
				final String wifiMac = wm.getConnectionInfo().getMacAddress();
				if (wifiMac != null)
					clientUUIDs.put("wifiMac", MD5Hash.md5Hash(wifiMac, "MD5"));
			}
		} catch (Exception e) {
			IRLogger.logErrorMessage(TAG, e + " while retrieving wlan mac: " + e.getMessage());
		}

		this.clientUUIDs = Collections.unmodifiableMap(clientUUIDs);
	}
}
