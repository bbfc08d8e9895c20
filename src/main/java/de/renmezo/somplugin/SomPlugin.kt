/*
 * Schedules ads for a player: get builds an empty linear ad break for each roll offset found in
 * the content's extras, and update fills those breaks in as player events arrive. When a break is
 * about to start, or a mid-roll metadata event comes in, getAdBlock asks the SDK for an in-stream
 * provider once per content, keeps it in a deferred, and turns its ad block into a source URL. On
 * a resolved ad resource, the fallback helpers walk the nested VAST maps and, for ads flagged as
 * fallback, move impression to error. get must run before update, because update reads the content
 * that get stored and the deferred that get reset.
 */
package de.renmezo.somplugin

import android.app.Application
import android.net.Uri

import com.galrerel.sevenoneads.controllers.SevenOneAds
import com.galrerel.sevenoneads.model.InStreamProviderInterface
import com.galrerel.sevenoneads.model.InStreamType
import com.galrerel.sevenoneads.model.SevenOneAdsSettings

import de.renmezo.oasisplayer.player.AdSchedulerInterface
import de.renmezo.oasisplayer.player_api.ContentResource
import timber.log.Timber

import kotlinx.coroutines.CompletableDeferred

/**
 * State is kept per content: the content from the last get call and the pending provider lookup
 * for it.
 */
class SomPlugin : AdSchedulerInterface {
    /**
     * Null until getAdBlock first runs for the current content; get cancels and clears it, so a
     * new content starts a fresh provider lookup.
     */
    private var inStreamProviderDeferred: CompletableDeferred<InStreamProviderInterface>? = null
    /**
     * Set only by get; while it is null, update returns the given schedule unchanged.
     */
    private var lastContentResource: ContentResource? = null


    /**
     * Keys read from the marketing map inside the content extras.
     */
    object SomMarketingKeys {
        const val domain = "domain"
        const val subdomain = "subdomain"
        const val isLongPlay = "isLongPlay"
    }

    /**
     * Keys read from ContentResource.extras.
     */
    object ContentResourceKeys {
        const val adRollOffsets = "adRollOffsets"
        const val somMarketing = "somMarketing"
    }

    companion object {
        /**
         * Builds SDK settings from the page domains, content URL and metadata, then initialises
         * the SDK. A failure is only logged, and nothing here stops later provider lookups.
         */
        fun onCreate(application: Application, pageTopDomain: String, pageSubDomain: String? = null, contentURL: String? = null, metaData: Map<String, String>? = null) {
            val settings = SevenOneAdsSettings(application, pageTopDomain, pageSubDomain, contentURL, metaData)
            SevenOneAds.initialise(settings) { success ->
                if (!success) {
                    Timber.e("Cannot initialize SOM SDK!")
                }
            }
        }
    }

    /**
     * Returns a schedule keyed by offset. For example, offsets ["start", "600"] give two entries,
     * each with type linear and an empty sources array; update fills in the URLs later.
     */
    override suspend fun get(contentResource: ContentResource, cursor: Map<String, Any>): Map<String, Any> {
        Timber.d("SomPlugin get with $contentResource, $cursor")
        lastContentResource = contentResource
        // Cancelling the old deferred makes a coroutine still awaiting it in getAdBlock end with
        // cancellation, so it never gets the old content's provider.
        inStreamProviderDeferred?.cancel()
        inStreamProviderDeferred = null
        val adRollOffsets: List<String>? = contentResource.adRollOffsets
        val somMarketing: Map<String, Any>? = lastContentResource?.somMarketing
        // The != false test is true both for a null list and for an empty one, so either case, or
        // a missing marketing map, yields no breaks.
        if (adRollOffsets?.isEmpty() != false || somMarketing == null) return emptyMap()
        // Without a string domain there is nothing to pass to the provider lookup, so no breaks
        // are scheduled.
        if (somMarketing.getValueOrNull(SomMarketingKeys.domain) as? String == null) {
            return emptyMap()
        }
        val somAdBreaks = mutableMapOf<String, Any>()
        adRollOffsets.forEach { offset ->
            somAdBreaks[offset] = mapOf(
                    "type" to "linear",
                    "sources" to emptyArray<String>()
            )
        }
        return somAdBreaks
    }

    /**
     * Returns the schedule to use after an event; unknown event types and most unusable inputs
     * give back the schedule that was passed in.
     */
    override suspend fun update(currentAdSchedule: Map<String, Any>, event: Map<String, Any>, currentPlayerState: Map<String, Any>): Map<String, Any> {
        Timber.d("SomPlugin update with $currentAdSchedule, $event, $currentPlayerState")
        var currentAdScheduleToReturn: Map<String, Any> = currentAdSchedule
        val contentResource = lastContentResource ?: return currentAdScheduleToReturn
        val somMarketing = contentResource.somMarketing ?: return currentAdScheduleToReturn
        // Unlike the checks above it, a missing domain returns an empty map rather than the given
        // schedule.
        val formatTopDomain = somMarketing.getValueOrNull(SomMarketingKeys.domain) as? String ?: return emptyMap()
        val formatSubDomain = somMarketing.getValueOrNull(SomMarketingKeys.subdomain) as? String ?: ""
        // Only a real Boolean true counts; the string "true" gives false.
        val isLongPlay = somMarketing.getValueOrNull(SomMarketingKeys.isLongPlay) as? Boolean == true
        // The asset id falls back from the content id to the first source URL, then to an empty
        // string.
        val assetId = contentResource.id ?: contentResource.sources?.firstOrNull()?.url ?: ""

        when (event["type"] as? String) {
            "metadatareceived" -> {
                val metaData = event.getValueOrNull("metadata") as? Map<String, Any?> ?: return currentAdSchedule
                // A missing or mistyped data, __type or event_id keeps the schedule as it is.
                val data = metaData.getValueOrNull("data") as? Map<String, Any> ?: return currentAdScheduleToReturn
                val type = data.getValueOrNull("__type") as? String
                if (type != "midroll") return currentAdScheduleToReturn
                val slot = data.getValueOrNull("slots") as? Map<String, Any>
                val midRoll = slot?.getValueOrNull("midroll") as? Map<String, Any>
                // count is left untyped and is appended later through toString.
                val count = midRoll?.getValueOrNull("count")
                // event_id must arrive as a Double; for example, 3.0 gives index 3 and key "3uts".
                val eventId = data.getValueOrNull("event_id") as? Double ?: return currentAdScheduleToReturn
                val somType = "midroll".inStreamType()
                getAdBlock(somType, formatTopDomain, formatSubDomain, isLongPlay, assetId)?.let { adBlock ->
                    var adUrl = adBlock
                    count?.let {
                        // mac is added as one more query parameter; a Double count of 2.0 would be
                        // written as "2.0", because toString is used.
                        adUrl = Uri.parse(adBlock).buildUpon().appendQueryParameter("mac", it.toString()).build().toString()
                    }
                    // The schedule is copied, so the caller's map stays as it was, and the new
                    // mid-roll break is added to the copy.
                    val schedule = currentAdSchedule.toMutableMap()
                    val index = eventId.toInt()
                    val key = "${index}uts"
                    val value = mapOf(
                            "type" to "linear",
                            "sources" to listOf(mapOf("url" to adUrl, "schedulerInfo" to mapOf("positionName" to index)))
                    )
                    schedule[key] = value
                    currentAdScheduleToReturn = schedule.toMap()
                }
            }

            "adresourceresolved" -> {
                // Both the position key and the numeric index must be present; otherwise the event
                // changes nothing.
                val resolvedAdPosition = event.getValueOrNull("resolvedAdPosition") as? MutableMap<String, Any?>
                val adPosition = resolvedAdPosition?.getValueOrNull("position") as? String
                val adPositionIndex = resolvedAdPosition?.getValueOrNull("positionIndex") as? Double
                if (adPosition != null && adPositionIndex != null) {
                    // The nested maps are edited in place, and the schedule returned below is the
                    // same instance, so the changes reach the caller through shared references.
                    modifyFallbackAdResourceIfNeeded(currentAdSchedule, adPosition, adPositionIndex)
                }
            }
            "adrollbeforestart" -> {
                // Only fetch a SOM ad url if no source of this ad break has a url yet.
                val rollPosition = event.getValueOrNull("rollPosition") as? String ?: return currentAdScheduleToReturn
                // A roll position with no break in the schedule leaves the schedule unchanged.
                val adBreak = currentAdSchedule.getValueOrNull(rollPosition) as? MutableMap<String, Any?> ?: return currentAdScheduleToReturn
                val adBreakSources = adBreak.getValueOrNull("sources") as? List<Map<String, Any?>>
                if (adBreakSources != null && adBreakSources.any { (it.getValueOrNull("url") as? String)?.isNotEmpty() == true }) {
                    return currentAdScheduleToReturn
                }
                // "start" maps to pre-roll, "end" maps to post-roll, and any other position, such
                // as a numeric offset, maps to mid-roll.
                val somType = rollPosition.inStreamType()
                getAdBlock(somType, formatTopDomain, formatSubDomain, isLongPlay, assetId)?.let { adBlock ->
                    Timber.d("SomPlugin at position=$rollPosition: mapping ad url $adBlock")
                    // The break map taken from the schedule is changed in place, so the schedule
                    // that is returned, which holds that same map, carries the new source.
                    adBreak.replaceKeyValue("sources", listOf(mapOf("url" to adBlock)))
                    currentAdSchedule.replaceKeyValueCopy(rollPosition, adBreak)
                }
            }
        }
        return currentAdScheduleToReturn
    }

    private fun String.inStreamType(): InStreamType = when (this) {
        "start" -> InStreamType.preRoll
        "end" -> InStreamType.postRoll
        else -> InStreamType.midRoll
    }

    /**
     * All calls for one content share one deferred: the first call starts the SDK request, and
     * later calls, even for other roll types, await that same provider.
     */
    private suspend fun getAdBlock(inStreamType: InStreamType, formatTopDomain: String, formatSubDomain: String, isLongPlay: Boolean, assetId: String): String? {
        if (inStreamProviderDeferred == null) {
            val deferred = CompletableDeferred<InStreamProviderInterface>()
            inStreamProviderDeferred = deferred
            // The callback completes only the deferred made for its own request, so a result
            // arriving after get has cleared the property never reaches a newer request.
            SevenOneAds.getInStreamProvider(formatTopDomain, formatSubDomain, assetId, isLongPlay) { inStreamProvider ->
                deferred.complete(inStreamProvider)
            }
        }
        val inStreamProvider = inStreamProviderDeferred?.await() ?: return null
        return inStreamProvider.getAdBlock(inStreamType)
    }

    /**
     * Finds the break at adPosition and takes the source at adPositionIndex. For example, index
     * 1.0 with two sources picks the second, while 2.0 returns early. If that source's resource
     * holds a VMAP, the VAST data of the break whose time offset equals adPosition is used
     * instead.
     */
    private fun modifyFallbackAdResourceIfNeeded(adSchedule: Map<String, Any?>, adPosition: String, adPositionIndex: Double) {
        ((adSchedule.getValueOrNull(adPosition) as? MutableMap<String, Any?>)
                ?.getValueOrNull("sources") as? List<Map<String, Any?>>)?.let { sources ->
            if (adPositionIndex >= sources.size.toDouble()) return
            (sources[(adPositionIndex).toInt()].getValueOrNull("resource") as? MutableMap<String, Any?>)?.let { resource ->
                var adResource: MutableMap<String, Any?> = resource
                ((resource.getValueOrNull("vmap") as? Map<String, Any?>)
                        ?.getValueOrNull("adbreak") as? List<Map<String, Any?>>)?.let { adbreaks ->
                    // The last ad break with a matching time offset wins.
                    var matchingAdBreak: Map<String, Any?> = mutableMapOf()
                    // If no break matches, the empty default yields no VAST data, and the source's
                    // whole resource is checked instead.
                    adbreaks.forEach { adBreak ->
                        if ((adBreak.getValueOrNull("\$timeoffset") as? String) == adPosition) matchingAdBreak = adBreak
                    }
                    ((matchingAdBreak.getValueOrNull("adsource") as? Map<String, Any?>)
                            ?.getValueOrNull("vastaddata") as? MutableMap<String, Any?>)?.let { adResource = it }
                }
                // Only the chosen resource is changed, and only when it holds at least one
                // fallback ad.
                if (isFallbackAdResource(adResource)) modifyFallbackAdResource(adResource)
            }
        }
    }

    /**
     * ad may be a list of ads or a single ad map; both forms are gathered into one list, and a
     * single fallback ad makes the result true.
     */
    private fun isFallbackAdResource(resource: Map<String, Any?>): Boolean {
        (resource.getValueOrNull("vast") as? Map<String, Any?>)?.let { vast ->
            val ads = mutableListOf<Map<String, Any?>?>().apply {
                (vast.getValueOrNull("ad") as? MutableList<Map<String, Any?>>)?.let { addAll(it) }
                (vast.getValueOrNull("ad") as? MutableMap<String, Any?>)?.let { add(it) }
            }
            ads.firstOrNull { isFallbackAd(it ?: mapOf()) }?.let { return true }
        }
        return false
    }

    private fun isFallbackAd(ad: Map<String, Any?>): Boolean {
        (ad.getValueOrNull("inline") as? Map<String, Any?>)?.let {
            return isFallbackInlineOrWrapper(it)
        }
        (ad.getValueOrNull("wrapper") as? Map<String, Any?>)?.let {
            // A wrapper counts as fallback if it is flagged itself or if its nested VAST holds a
            // fallback ad, which recurses through isFallbackAdResource.
            return isFallbackInlineOrWrapper(it) || isFallbackAdResource(it)
        }
        return false
    }

    private fun isFallbackInlineOrWrapper(inlineOrWrapper: Map<String, Any?>): Boolean {
        val ext = (inlineOrWrapper.getValueOrNull("extensions") as? Map<String, Any?>)?.
        getValueOrNull("extension") as? Map<String, Any?>
        val fallback = ext?.getValueOrNull("fallback") as? Map<String, Any?>
        // The flag is read as text, so a Boolean true or the string "true" in any letter case
        // passes; anything else, including a missing key, gives false.
        return fallback?.getValueOrNull("value")?.toString()?.toBoolean() ?: false
    }

    /**
     * With onlyFallbackAds set to false, every ad in this VAST is changed, whether or not it
     * carries the flag.
     */
    private fun modifyFallbackAdResource(resource: MutableMap<String, Any?>, onlyFallbackAds: Boolean = true) {
        (resource.getValueOrNull("vast") as? MutableMap<String, Any?>)?.let { vast ->
            val ads = mutableListOf<MutableMap<String, Any?>?>().apply {
                (vast.getValueOrNull("ad") as? MutableList<MutableMap<String, Any?>>)?.let { addAll(it) }
                (vast.getValueOrNull("ad") as? MutableMap<String, Any?>)?.let { add(it) }
            }
            // Null entries in the gathered list are skipped.
            ads.forEach { it?.let { ad -> if (!onlyFallbackAds || isFallbackAd(ad)) modifyFallbackAd(ad) } }
        }
    }

    private fun modifyFallbackAd(ad: MutableMap<String, Any?>) {
        (ad.getValueOrNull("inline") as? MutableMap<String, Any?>)?.let { inline ->
            inline.remove("creatives")
            // Inline fallback ads lose their creatives and have impression moved to error;
            // wrappers keep their other keys.
            modifyFallbackInlineOrWrapper(inline)
        }
        (ad.getValueOrNull("wrapper") as? MutableMap<String, Any?>)?.let { wrapper ->
            modifyFallbackInlineOrWrapper(wrapper)
            // A wrapper flagged as fallback takes all its nested ads with it.
            modifyFallbackAdResource(wrapper, onlyFallbackAds = !isFallbackInlineOrWrapper(wrapper))
        }
    }

    // Moves the impression entry to the error key.
    private fun modifyFallbackInlineOrWrapper(inlineOrWrapper: MutableMap<String, Any?>) {
        // For example, {impression: X} becomes {error: X}, and any earlier error value is
        // overwritten.
        inlineOrWrapper.getValueOrNull("impression")?.let {
            inlineOrWrapper.replaceKeyValue("error", it)
            inlineOrWrapper.remove("impression")
        }
    }

    /**
     * Removing first places the key at the end of an insertion-ordered map instead of leaving it
     * in its old place.
     */
    private fun <K, V> MutableMap<K, V>.replaceKeyValue(key: K, value: V) {
        remove(key)
        put(key, value)
    }

    /**
     * Returns a new read-only copy and leaves the receiver unchanged.
     */
    private fun <K, V> Map<K, V>.replaceKeyValueCopy(key: K, value: V): Map<K, V> {
        val copy = toMutableMap()
        copy.replaceKeyValue(key, value)
        return copy.toMap()
    }

    private fun <K, V> Map<K, V>.getValueOrNull(key: K): V? {
        // An absent key and a key mapped to null both give null.
        return if (containsKey(key)) get(key) else null
    }

    /**
     * Only the outer List type is checked at runtime; the element type is not verified by the
     * cast.
     */
    private val ContentResource.adRollOffsets: List<String>? get() = extras[ContentResourceKeys.adRollOffsets] as? List<String>

    /**
     * As with adRollOffsets, only the outer Map type is checked, not the key and value types.
     */
    private val ContentResource.somMarketing: Map<String, Any>? get() = extras[ContentResourceKeys.somMarketing] as? Map<String, Any>
}
