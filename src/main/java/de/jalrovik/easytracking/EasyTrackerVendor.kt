/*
 * Holds a vendor's id, name, type and two consent flags, and flattens them into a string-keyed
 * map.
 */
package de.jalrovik.easytracking

/**
 * Represents a vendor and its [consent] state.
 */
data class EasyTrackerVendor(
        val id: String,
        val name: String,
        val consent: Boolean,
        val legitimateInterestConsent: Boolean,
        val type: String) {

    /**
     * Keys match the property names, and the two consent flags stay Booleans rather than strings.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
                "id" to id,
                "name" to name,
                "type" to type,
                "consent" to consent,
                "legitimateInterestConsent" to legitimateInterestConsent
        )
    }

}
