package com.velrolia.sdk_core.mraid.helpers

import android.content.Context
import java.io.IOException

@Suppress("SpellCheckingInspection")
/**
* An implementation of the [HTMLBuilder] interface that constructs a full HTML document
* by merging a generic HTML template with the provided inner content and the MRAID environment script.
*
* @param context Application context to access assets for the HTML content and scripts.
*/
class HTMLBuilderImpl(private val context: Context) : HTMLBuilder {

    // Constants for asset loading and HTML manipulation
    private companion object {
        private const val TEMPLATE_NAME = "generic.html"
        private const val MRAID_ENV_NAME = "mraid_env.js"
        /**
         * These markers must appear literally in the assets. String.replace substitutes every
         * occurrence.
         */
        private const val MRAID_ENV_TAG = "<!--[!MRAID-ENV!]-->"
        private const val SDK_VERSION_TAG = "<!--[!SDK-VERSION!]-->"
        private const val FILE_BODY_HTML_TAG = "<!--|File[!Body-HTML!]|-->"
        /**
         * '.' does not match line breaks, so only placeholders on a single line are removed. The
         * match is greedy: on "<!--|a|--> x <!--|b|-->" the whole line, including " x ", is
         * removed.
         */
        private const val CLEANUP_REGEX_1 = "\\{#\\|.*\\|#\\}"
        private const val CLEANUP_REGEX_2 = "<!--\\|.*\\|-->"
    }

    /**
     * Constructs a full HTML document by merging the generic HTML template with the provided inner content
     * and MRAID environment.
     *
     * @param body The main content or ad content to be merged.
     * @return The final constructed full HTML string.
     */
    @Throws(IOException::class)
    override fun build(body: String): String {
        // A missing asset makes assets.open throw, and build passes that IOException on. The
        // environment is injected before the body, so a marker appearing inside the ad body is
        // never replaced.
        val baseHTML = getHTMLTemplate()
        val merged = injectMRAIDEnvironment(baseHTML)
        val result = injectBody(merged, body)
        // Cleanup runs over the whole document, including the ad body, so matching text in the
        // ad's own markup is removed too.
        return result.cleanup()
    }

    /**
     * Retrieves the generic HTML template from the assets folder.
     *
     * @return The content of the HTML template.
     */
    private fun getHTMLTemplate() = getStringAsset(TEMPLATE_NAME)

    /**
     * Injects the MRAID environment script into the HTML template, ensuring there's proper versioning.
     *
     * @param target The target HTML where the script will be injected.
     * @return The modified HTML with the MRAID environment script.
     */
    private fun injectMRAIDEnvironment(target: String): String {
        // The version marker is replaced only inside the environment script, not in the template
        // or the body.
        val file = getStringAsset(MRAID_ENV_NAME).replace(SDK_VERSION_TAG, "4.3.0").wrappedIntoJSTag()
        return target.replace(MRAID_ENV_TAG, file)
    }

    /**
     * Injects the provided inner HTML content into the template at the specified location.
     *
     * @param target The target HTML where the content will be injected.
     * @param body   The inner content to be injected.
     * @return The modified HTML with the injected content.
     */
    private fun injectBody(target: String, body: String) = target.replace(FILE_BODY_HTML_TAG, body)

    /**
     * Cleans up the final HTML string by removing specific tags and unwanted content, ensuring a clean output.
     *
     * @return The cleaned HTML string.
     */
    private fun String.cleanup() = this
        .replace(CLEANUP_REGEX_1.toRegex(), "")
        .replace(CLEANUP_REGEX_2.toRegex(), "")

    /**
     * Loads a string from the assets directory, given an asset name.
     *
     * @param name The name of the asset file.
     * @return The content of the asset as a string.
     */
    private fun getStringAsset(name: String) = context.assets.open(name).bufferedReader().use { it.readText() }
}
