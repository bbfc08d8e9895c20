/*
 * Gathers the endpoint base URL, preference keys, HTML page templates and error text used by the
 * consent library.
 */
package de.renmezo.cmp.library

object Constants {

    const val BASE_URL = "https://s.p7s1.io/"
    /**
     * Storage constants
     */
    const val PREF_SETTINGS_ID = "PREF_SETTINGS_ID"
    const val PREF_CONTROLLER_ID = "PREF_CONTROLLER_ID"
    const val CMP_CONSENT_MAP = "CMP_CONSENT_MAP"
    const val CMP_VENDORS_LIST = "CMP_VENDORS_LIST"
    /**
     * The constant's name differs from its stored string. Saved data lives under the string
     * CMP_URL_FOR_LOAD, so renaming the constant is harmless, but changing the string leaves
     * earlier values unreachable.
     */
    const val CMP_BUNDLE_FOR_LOAD = "CMP_URL_FOR_LOAD"
    const val CMP_STEP = "CMP_STEP"


    /**
     * HTML template which is used in the webview
     */
    const val CMP_HTML = "<!doctype html><html>" +
            "<head>" +
            "<meta charset=\"utf-8\"/>" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>" +
            "</head>" +
            "<body>" +
            "<cmp-{cmp_type} controllerId=\"{controllerId}\"></cmp-banner>" +
            "<script src=\"https://s.p7s1.io/cmp/cmp-{bundle}-app.js\"></script>" +
            "</body>" +
            "</html>"

    /**
     * The same page as CMP_HTML, except that the element also carries hiddenBackdrop="true".
     */
    const val CMP_HTML_NO_BACKDROP = "<!doctype html><html>" +
            "<head>" +
            "<meta charset=\"utf-8\"/>" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>" +
            "</head>" +
            "<body>" +
            "<cmp-{cmp_type} controllerId=\"{controllerId}\" hiddenBackdrop=\"true\"></cmp-banner>" +
            "<script src=\"https://s.p7s1.io/cmp/cmp-{bundle}-app.js\"></script>" +
            "</body>" +
            "</html>"

    object Errors {
        const val TIMEOUT = "Timeout"
    }
}
