package com.velrolia.sdk_core.mraid.helpers

import java.io.IOException

/**
 * An interface defining the contract for HTMLBuilder implementations. HTMLBuilders are responsible
 * for constructing the final HTML content that can be loaded into a WebView, combining the ad's
 * content with any necessary MRAID scripts and styles.
 */
interface HTMLBuilder {

    /**
     * Constructs the final HTML content based on the provided body HTML. This may involve merging
     * the body with MRAID-specific scripts, styles, or other content necessary for proper ad rendering.
     *
     * @param body The inner content or central part of the HTML to be merged with supplementary content.
     * @return The final constructed HTML string that's ready to be loaded into a WebView.
     *
     * @throws IOException If there's an error reading necessary scripts or styles during the build process.
     */
    @Throws(IOException::class)
    fun build(body: String): String
}

/**
 * The receiver is inserted verbatim, with no escaping. Example: "x=1" becomes <script
 * type="text/javascript">x=1</script>. A literal "</script>" inside the receiver would end the tag
 * early.
 */
internal fun String.wrappedIntoJSTag() = """<script type="text/javascript">$this</script>"""
