package com.velrolia.sdk_core.mraid.entities

/**
 * These are entities for supported MRAID JavaScript functions.
 * Thus they need to be sealed
 *
 * They are used to cummunicate the current state changes of the Webview to the MRAID implementation
 * i.e. the evaluateCommand(command) function
 * are also used to communicate the supported features of an mraid implementation
 */
sealed class MRAIDCommand {

    /**
     * Sends a change of MRAID display state to MRAID js i.e.:
     *
     * <pre>`
     *      window.AdSDK.core.fireChangeEvent({ state: 'loading | default' });
     * `</pre>
     *
     * @property state: the MRAID 2.0 state the SDK can be in
     */
    data class DisplayStateChanged(val state: MRAIDDisplayState) : MRAIDCommand()

    /**
     * Sends an array of [MRAIDFeature]s to MRAID js i.e.:
     *
     * <pre>`
     *      window.AdSDK.core.fireChangeEvent({ supports: ['feature', 'list'] });
     * `</pre>
     *
     * @property features: A list of supported [MRAIDFeature]s to be injected to MRAID js
     */
    data class InjectSupportedFeatures(val features: List<MRAIDFeature>) : MRAIDCommand()

    /**
     * Sends the error message and the command that caused the error to MRAID js i.e.:
     *
     * <pre>`
     *      window.AdSDK.core.fireErrorEvent('error_message','mraid_method');
     * `</pre>
     *
     * @property message: error message as String
     * @property command: command that caused the error e.g. "open"
     */
    data class Error(val message: String, val command: String) : MRAIDCommand()

    /**
     * Notify the JS of an complete command i.e.:
     *
     * <pre>`
     *      window.AdSDK.core.completedHostCommand();
     * `</pre>
     */
    data object CommandCompleted : MRAIDCommand()

    /**
     * Sets the MRAID-SDK to initialise to state to ready.
     * The JS will be able to verify and call the supported mraid features.
     */
    data object SignalReady : MRAIDCommand()

    /**
     * Creates the command to be run in the WebView.
     *
     * @return the JavaScript command to be run in the WebView
     */
    internal fun js(): String {
        /**
         * The when has no else branch, so every new MRAIDCommand subclass must add its case here.
         * Values go into single-quoted JS literals as they are. For example, features with js "a"
         * and "b" give supports: ['a', 'b'], and an empty list gives supports: [].
         */
        return when (this) {
            is DisplayStateChanged ->
                "window.AdSDK.core.fireChangeEvent({ state: '${state.js}' });"

            is InjectSupportedFeatures ->
                "window.AdSDK.core.fireChangeEvent({ supports: " +
                        "[${features.joinToString(commaSeparator) { "'${it.js}'" }}] });"

            is Error ->
                "window.AdSDK.core.fireErrorEvent('$message','$command');"

            // Data objects are matched by equality rather than with is.
            CommandCompleted ->
                "window.AdSDK.core.completedHostCommand();"

            // Unlike the other commands, this one calls window.mraid and not window.AdSDK.core.
            SignalReady ->
                "window.mraid.signalReady();"
        }
    }

    private companion object {
        /**
         * The annotation only carries a note; any use of the constant raises a deprecation
         * warning.
         */
        @Deprecated("Keep in mind this creates formatted strings to reduce string size!")
        const val commaSeparator = ", "
    }
}
