/*
 * Turns an ad payload into the current ad's id, pod index, roll type, verification scripts and
 * error message. parseViewabilityPayload reads adCursor, then adResource.vast.ad at the cursor's
 * index, and descends into a wrapper's nested VAST when one is present. It throws JsonPayloadError
 * naming the first required element it cannot find.
 */
package de.renmezo.oasisplayer.ad

import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType

data class AdViewabilityInfo(
    val id: String,
    val adIndex: Int,
    val adRollType: AdRollType,
    val adVerifications: List<AdVerification>,
    val errorMessage: String?
) {

    sealed class Error(message: OasisErrorMessage) : OasisError(
        OasisErrorType.AD_VIEWABILITY_ERROR,
        message
    ) {
        data class JsonPayloadError(val elementName: String, val payloadObject: PayloadObject)
            : Error(OasisErrorMessage.InvalidPayload(elementName))
    }

    companion object {
        @Throws(OasisError::class, Exception::class)
        fun parseViewabilityPayload(payloadObject: PayloadObject): AdViewabilityInfo {

            // Without an adCursor, the first preroll ad is assumed: offset "start" and pod index
            // 0.
            val adCursor = payloadObject.getObject("adCursor") ?: PayloadObject.fromMap(
                mapOf("adScheduleTimeOffset" to "start", "adPodIndex" to 0)
            )

            // If neither offset key exists, timeOffset is null and falls to the Midroll branch
            // below.
            val timeOffset =
                adCursor.getString("adScheduleTimeOffset") ?: adCursor.getString("vmapTimeOffset")
            val adPodIndex = adCursor.getInt(("adPodIndex")) ?: throw Error.JsonPayloadError(
                "adPodIndex", payloadObject
            )
            val vastNode =
                payloadObject.getObject(arrayOf("adResource", "vast")) ?: throw Error.JsonPayloadError(
                    "vast", payloadObject
                )
            val adNode = vastNode.getObject(arrayOf<Any>("ad", adPodIndex)) ?: throw Error.JsonPayloadError(
                    "ad array element at $adPodIndex", payloadObject)

            val id = adNode.getString("\$id") ?: throw Error.JsonPayloadError(
                "ad \$id", payloadObject)
            // Only the exact strings "start" and "end" select Preroll or Postroll; every other
            // offset becomes Midroll.
            val adRollType = when (timeOffset) {
                "start" -> AdRollType.Preroll
                "end" -> AdRollType.Postroll
                else -> AdRollType.Midroll
            }
            // A wrapper ad takes its verifications from the wrapper's nested VAST and reuses the
            // same pod index. If that nested ad is missing, the path is null and the error below
            // is thrown.
            val verificationPath = if (adNode.getObject(arrayOf("wrapper")) != null) adNode.getObject(
                arrayOf<Any>("wrapper", "vast", "ad", adPodIndex)
            )?.getArray(arrayOf("inline", "adverifications", "verification"))
            else adNode.getArray(arrayOf("inline", "adverifications", "verification"))

            val vastVerifications =
                verificationPath ?: throw Error.JsonPayloadError("ad verifications", payloadObject)

            // Array entries that are not objects are dropped instead of failing the parse.
            val verificationNodes = (0 until vastVerifications.count).mapNotNull { vastVerifications.getObject(it) }
            // Nodes lacking a script resource are skipped, but a MalformedURLException from
            // AdVerification.parse propagates out of this method.
            val verifications = verificationNodes.mapNotNull {
                return@mapNotNull AdVerification.parse(it)
            }

            val errorMessage = payloadObject.getObject("error")?.getString("message")
            return AdViewabilityInfo(
                id, adPodIndex, adRollType, verifications, errorMessage
            )
        }
    }
}
