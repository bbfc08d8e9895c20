/*
 * Describes the device's current connection for callers through the older NetworkInfo API of
 * ConnectivityManager, plus the operator name from TelephonyManager. The public entry point builds
 * a NetworkConnectionInfo by calling three private helpers that each read activeNetworkInfo on
 * their own. A fourth helper reads the carrier name. Two enums give the connection class and a
 * coarse speed bucket, which are derived from the transport type and, for mobile, the radio
 * subtype.
 */
package de.renmezo.oasisplayer.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class NetworkUtil {

    companion object {

        /**
         * Get the current network connection info
         * @param context used for connection info
         * @return the net info
         */
        fun getNetworkConnectionInfo(context: Context): NetworkConnectionInfo {
            // Each helper makes a separate system query, so the four fields are independent reads
            // rather than one snapshot.
            return NetworkConnectionInfo(
                networkClass = getNetworkClass(context),
                speedProfile = getNetworkSpeedProfile(context),
                networkTypeName = getNetworkTypeName(context),
                mobileCarrier = getMobileNetworkCarrier(context),
            )
        }

        /**
         * Needed because activeNetworkInfo, NetworkInfo and the TYPE_* constants are deprecated
         * platform APIs.
         */
        @Suppress("DEPRECATION")
        private fun getNetworkTypeName(context: Context): String {
            // The safe cast gives null if the service is not a ConnectivityManager, and this path
            // ends in "UNAVAILABLE".
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            return when {
                // Unlike the other two helpers, this one does not check isConnected, so a present
                // but disconnected network still reports its type.
                networkInfo == null -> "UNAVAILABLE"
                networkInfo.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
                networkInfo.type == ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                // For mobile, the result is the subtype name string as reported by the platform.
                networkInfo.type == ConnectivityManager.TYPE_MOBILE -> networkInfo.subtypeName
                else -> "UNAVAILABLE"
            }
        }

        @Suppress("DEPRECATION")
        private fun getNetworkClass(context: Context): NetworkConnectionClass {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            return when {
                networkInfo == null -> NetworkConnectionClass.NOT_CONNECTED
                // A network that exists but is not connected counts the same as having no network
                // at all.
                networkInfo.isConnected.not() -> NetworkConnectionClass.NOT_CONNECTED
                networkInfo.type == ConnectivityManager.TYPE_WIFI -> NetworkConnectionClass.NETWORK_CLASS_WIFI
                networkInfo.type == ConnectivityManager.TYPE_ETHERNET -> NetworkConnectionClass.NETWORK_CLASS_ETHERNET
                // Mobile connections are classified further by their radio subtype.
                networkInfo.type == ConnectivityManager.TYPE_MOBILE -> getMobileNetworkClass(networkInfo.subtype)
                else -> NetworkConnectionClass.NETWORK_CLASS_UNKNOWN
            }
        }

        /**
         * Groups the TelephonyManager subtype constants into generations. For example, EDGE gives
         * 2G, HSPAP gives 3G and LTE gives 4G, and any subtype not listed here gives
         * NETWORK_CLASS_UNKNOWN.
         */
        private fun getMobileNetworkClass(networkType: Int): NetworkConnectionClass {
            return when (networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkConnectionClass.NETWORK_CLASS_2_G
                TelephonyManager.NETWORK_TYPE_GPRS -> NetworkConnectionClass.NETWORK_CLASS_2_G
                TelephonyManager.NETWORK_TYPE_EDGE -> NetworkConnectionClass.NETWORK_CLASS_2_G
                TelephonyManager.NETWORK_TYPE_UMTS -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_CDMA -> NetworkConnectionClass.NETWORK_CLASS_2_G
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_HSPA -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_IDEN -> NetworkConnectionClass.NETWORK_CLASS_2_G
                TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionClass.NETWORK_CLASS_4_G
                TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkConnectionClass.NETWORK_CLASS_3_G
                TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkConnectionClass.NETWORK_CLASS_3_G
                else -> NetworkConnectionClass.NETWORK_CLASS_UNKNOWN
            }
        }

        /**
         * Follows the same null, connected and transport checks as getNetworkClass, but returns a
         * speed bucket instead of a generation.
         */
        @Suppress("DEPRECATION")
        private fun getNetworkSpeedProfile(context: Context): NetworkConnectionSpeedProfile {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            return when {
                networkInfo == null -> NetworkConnectionSpeedProfile.UNKNOWN
                networkInfo.isConnected.not() -> NetworkConnectionSpeedProfile.UNKNOWN
                // WiFi and Ethernet are always rated ULTRA_HIGH, whatever their real bandwidth.
                networkInfo.type == ConnectivityManager.TYPE_WIFI -> NetworkConnectionSpeedProfile.ULTRA_HIGH
                networkInfo.type == ConnectivityManager.TYPE_ETHERNET -> NetworkConnectionSpeedProfile.ULTRA_HIGH
                networkInfo.type == ConnectivityManager.TYPE_MOBILE -> {
                    // Speed does not simply follow the generation. HSPA is 3G but MEDIUM, while
                    // HSPAP is 3G but ULTRA_HIGH. CDMA and IDEN are UNSUPPORTED_TOO_LOW, even
                    // though other 2G types such as GPRS are LOW.
                    when (networkInfo.subtype) {
                        TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkConnectionSpeedProfile.LOW
                        TelephonyManager.NETWORK_TYPE_GPRS -> NetworkConnectionSpeedProfile.LOW
                        TelephonyManager.NETWORK_TYPE_EDGE -> NetworkConnectionSpeedProfile.LOW
                        TelephonyManager.NETWORK_TYPE_UMTS -> NetworkConnectionSpeedProfile.MEDIUM
                        TelephonyManager.NETWORK_TYPE_CDMA -> NetworkConnectionSpeedProfile.UNSUPPORTED_TOO_LOW
                        TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkConnectionSpeedProfile.MEDIUM
                        TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkConnectionSpeedProfile.MEDIUM
                        TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkConnectionSpeedProfile.HIGH
                        TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkConnectionSpeedProfile.HIGH
                        TelephonyManager.NETWORK_TYPE_HSPA -> NetworkConnectionSpeedProfile.MEDIUM
                        TelephonyManager.NETWORK_TYPE_IDEN -> NetworkConnectionSpeedProfile.UNSUPPORTED_TOO_LOW
                        TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkConnectionSpeedProfile.HIGH
                        TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionSpeedProfile.ULTRA_HIGH
                        TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkConnectionSpeedProfile.HIGH
                        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkConnectionSpeedProfile.ULTRA_HIGH
                        else -> NetworkConnectionSpeedProfile.UNKNOWN
                    }
                }
                else -> NetworkConnectionSpeedProfile.UNKNOWN
            }
        }

        /**
         * Gives null only when the telephony service cannot be obtained as a TelephonyManager;
         * otherwise it returns the operator name from the platform unchanged.
         */
        private fun getMobileNetworkCarrier(context: Context): String? {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return telephonyManager?.networkOperatorName
        }
    }

    /**
     * Plain value holder for the four results. Only mobileCarrier can be null.
     */
    data class NetworkConnectionInfo(val networkClass: NetworkConnectionClass,
                                     val speedProfile: NetworkConnectionSpeedProfile,
                                     val networkTypeName: String,
                                     val mobileCarrier: String?
    )

    /**
     * NOT_CONNECTED covers both the case with no active network and the case where the network is
     * present but disconnected.
     */
    enum class NetworkConnectionClass {
        NOT_CONNECTED,
        NETWORK_CLASS_UNKNOWN,
        NETWORK_CLASS_2_G,
        NETWORK_CLASS_3_G,
        NETWORK_CLASS_4_G,
        NETWORK_CLASS_WIFI,
        NETWORK_CLASS_ETHERNET
    }

    /**
     * Ordered from UNSUPPORTED_TOO_LOW up to ULTRA_HIGH after UNKNOWN. UNKNOWN covers no network,
     * disconnected, unlisted mobile subtypes and transport types other than WiFi, Ethernet or
     * mobile.
     */
    enum class NetworkConnectionSpeedProfile {
        UNKNOWN,
        UNSUPPORTED_TOO_LOW,
        LOW,
        MEDIUM,
        HIGH,
        ULTRA_HIGH
    }
}
