package com.velrolia.sdk_core.internal.network

import javax.net.ssl.HttpsURLConnection

/**
 * Interface for managing ad-related cookies.
 */
interface AdCookieManagerInterface {
    /**
     * Retrieves the cookie for the specified URL.
     * @param url The URL for which to get the cookie.
     * @return The cookie as a String?, or null if no cookie is found.
     */
    fun getCookie(url: String): String?

    /**
     * Sets a cookie for the specified URL.
     * @param url The URL for which to set the cookie.
     * @param cookieHeader The cookie header string to set.
     */
    fun setCookie(url: String, cookieHeader: String)

    /**
     * Sets whether cookies are accepted.
     * @param accept Whether cookies should be accepted.
     */
    fun setAcceptCookie(accept: Boolean)

    /**
     * Checks if cookies are accepted.
     * @return True if cookies are accepted, false otherwise.
     */
    fun acceptCookie(): Boolean

    /**
     * Checks if there are any cookies stored.
     * @return True if there are cookies, false otherwise.
     */
    fun hasCookies(): Boolean

    /**
     * Updates the cookies based on the response from an HTTP connection.
     * @param connection The HTTPS connection from which to update cookies.
     */
    fun updateCookies(connection: HttpsURLConnection)

    /**
     * Flushes the cookie store to persistent storage.
     */
    fun flush()
}
