/*
 * Parses one verification node from a bridge payload into a script URL with an optional vendor key
 * and parameters. A node without a usable resource yields null, while a malformed URL throws.
 */
package de.renmezo.oasisplayer.ad

import de.renmezo.oasisjsbridge.PayloadObject
import timber.log.Timber
import java.net.MalformedURLException
import java.net.URL

data class AdVerification(val url: URL, val vendorKey: String?, val params: String?) {
    companion object {
        @Throws(MalformedURLException::class)
        fun parse(jsonVerification: PayloadObject): AdVerification? {
            val javaScriptResourceNode =
                jsonVerification.getObject(("javascriptresource")) ?: return null
            val value = javaScriptResourceNode.getString("value") ?: return null
            // The URL is parsed before the vendor fields are read, so a bad value aborts the whole
            // parse.
            val url = URL(value)
            val vendorKey = jsonVerification.getString("\$vendor")
            val verificationParameters = jsonVerification.getObject("verificationparameters")?.getString("value")
            // A vendor key without parameters only logs a warning; the object is still built, with
            // null params.
            if (vendorKey != null && verificationParameters == null) {
                Timber.w("Verification node is missing child 'verificationParameters', which should be set if vendorKey attribute is set to allow for vendor specific verification parameters.")
            }
            return AdVerification(url, vendorKey, verificationParameters)
        }
    }
}
