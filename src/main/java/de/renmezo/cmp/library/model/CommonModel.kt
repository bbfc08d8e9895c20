/*
 * Holds the Topic enum, which pairs each CMP event with its "cmp:"-prefixed string name and
 * resolves incoming names back to constants.
 */
package de.renmezo.cmp.library.model

/**
 * Common Model for CMP implementation
 */
class CommonModel {

    /**
     * Enum to manage the different CMP events
     *
     * @param type event naming
     */
    enum class Topic(private val type: String) {
        Init("cmp:initialized"),
        UserActionRequired("cmp:userActionRequired"),
        UserActionNotRequired("cmp:userActionNotRequired"),
        Confirmed("cmp:confirmed"),
        Saved("cmp:saved"),
        Consents("cmp:consents"),
        Vendors("cmp:vendors"),
        Settings("cmp:settings"),
        OpenLink("cmp:openUrl"),
        Failed("cmp:failed"),
        InAppTCData("cmp:inAppTCData"),
        TooltipOpen("cmp:tooltipOpen"),
        TooltipClose("cmp:tooltipClose"),
        ControllerId("cmp:controllerId"),
        Step("cmp:step");

        fun getType() = type

        companion object {
            /**
             * Scans all constants and compares exact strings, so from("cmp:saved") gives Saved. An
             * unknown or differently cased name, such as "cmp:Saved", returns null instead of
             * throwing.
             */
            fun from(value: String): Topic? =
                values().firstOrNull {
                    it.getType() == value
                }
        }
    }
}
