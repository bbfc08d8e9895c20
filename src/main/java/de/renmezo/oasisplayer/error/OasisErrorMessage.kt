/*
 * Supplies the fixed English texts used as OasisError messages, one subtype per failure case,
 * grouped by area such as the JS bridge, playback and source fetching. Singleton objects carry
 * constant text, while classes are used where the text embeds a runtime value. Because the
 * hierarchy is sealed, a when over these messages can be checked for exhaustiveness.
 */
package de.renmezo.oasisplayer.error

@Suppress("ClassName")
sealed class OasisErrorMessage(val message: String) {

    /**
     * Example: InvalidPayload("source") has the message "Missing or invalid JS payload: source".
     */
    class InvalidPayload(name: String) : OasisErrorMessage("Missing or invalid JS payload: $name")

    object JavaScriptInterpreter: OasisErrorMessage("JS interpreter error")

    object MissingHornetJsApi : OasisErrorMessage("No Hornet JS API found")
    object MissingOasisCoreJsApi : OasisErrorMessage("No OasisCore JS API found")

    object PlaybackExoPlayerRenderer : OasisErrorMessage("ExoPlayer renderer error")
    object PlaybackExoPlayerUnknown : OasisErrorMessage("Unknown ExoPlayer error")
    object PlaybackExoPlayerSource : OasisErrorMessage("ExoPlayer source error")
    object PlaybackSetContentFailed : OasisErrorMessage("Cannot set content to player")
    object PlaybackVideoSourceSerializationFailed : OasisErrorMessage("Cannot serialize video source")

    /**
     * Unlike the other parameterised messages, it also keeps the raw string as a readable
     * property.
     */
    class SourceFetcherCannotParseError(val errorString: String) : OasisErrorMessage("SourceFetcher error cannot be parsed: $errorString")
    object SourceFetcherCannotParseResponse : OasisErrorMessage("SourceFetcher response cannot be parsed")
    object SourceFetcherEmptyResponse : OasisErrorMessage("No SourceFetcher response")
    object SourceFetcherEmptySourceArray: OasisErrorMessage("Sources array is empty")
    object SourceFetcherEmptyVideoReference: OasisErrorMessage("Empty VideoReference object")
    object SourceFetcherMissingDrmLicenseUrl: OasisErrorMessage("DRM licence acquisition URL is missing")
    object SourceFetcherMissingSourceUrl: OasisErrorMessage("Source URL is missing")
    object SourceFetcherNoSuitableDrmContainer: OasisErrorMessage("No suitable DRM container found in sources")
    object SourceFetcherNoSuitableStreamingProtocol: OasisErrorMessage("No suitable streaming protocol found in sources")
    object SourceFetcherUnknown : OasisErrorMessage("Unknown SourceFetcher error")

    /**
     * oasisCoroutineExceptionHandler builds this message from its location argument.
     */
    class UnhandledCoroutineException(where: String): OasisErrorMessage("Unhandled coroutine exception in $where")

    object ViewabilityError : OasisErrorMessage("Viewability error")
}
