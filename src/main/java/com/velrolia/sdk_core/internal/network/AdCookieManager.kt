/*
 * Adapts the WebView CookieManager to AdCookieManagerInterface by passing each call straight
 * through; updateCookies also copies a response's Set-Cookie header into that store and flushes
 * it.
 */
package com.velrolia.sdk_core.internal.network

import javax.net.ssl.HttpsURLConnection

/**
 * Manages ad-related cookies backed by the WebView cookie manager.
 */
class AdCookieManager(private val cookieManager: android.webkit.CookieManager) : AdCookieManagerInterface {

    private val SET_COOKIE_HEADER: String = "Set-Cookie"

    override fun getCookie(url: String): String? {
        return cookieManager.getCookie(url)
    }

    override fun setCookie(url: String, cookieHeader: String) {
        cookieManager.setCookie(url, cookieHeader)
    }

    override fun setAcceptCookie(accept: Boolean) {
        cookieManager.setAcceptCookie(accept)
    }

    override fun acceptCookie(): Boolean {
        return cookieManager.acceptCookie()
    }

    override fun hasCookies(): Boolean {
        return cookieManager.hasCookies()
    }

    override fun updateCookies(connection: HttpsURLConnection) {
        // Nothing is written when the response has no Set-Cookie header; the cookie is stored
        // under a fixed URL rather than the connection's own, then flushed at once.
        connection.getHeaderField(SET_COOKIE_HEADER)?.also {
            setCookie("https://ads.example", it)
            flush()
        }
    }

    override fun flush() {
        cookieManager.flush()
    }
}
