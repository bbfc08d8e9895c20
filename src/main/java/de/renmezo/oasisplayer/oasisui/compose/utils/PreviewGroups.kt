package de.renmezo.oasisplayer.oasisui.compose.utils

/**
 * In order to make the preview files more understandable the previews shall be grouped together.
 * Following groups are selectable in the IDE and can be used to filter out the preview things which are needed in the moment:
 */
const val GROUP_TV_LIVE = "TV live"
const val GROUP_TV_VOD = "TV VOD"
const val GROUP_TV_LOADING = "TV loading"
const val GROUP_TV_DIALOGS = "TV dialogs"
const val GROUP_TV_RECOMMENDATIONS = "TV recommendations"
const val GROUP_LIVE = "Live"
const val GROUP_VOD = "VOD"
const val GROUP_RECOMMENDATIONS = "Recommendations"
const val GROUP_AUDIO = "Audio"
const val GROUP_LOADING = "Loading"
/**
 * Previews are grouped by matching these strings as plain text, so changing a value moves every
 * preview that uses it into a different group.
 */
const val GROUP_TV = "TV"
const val GROUP_ERROR = "Error"
const val GROUP_ADS = "Ads"
