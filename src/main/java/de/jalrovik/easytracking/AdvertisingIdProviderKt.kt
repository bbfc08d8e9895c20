/*
 * Holds the settings advertising ID value for which advertisingIdFromSecure returns null instead
 * of the ID.
 */
package de.jalrovik.easytracking

internal const val CHILD_PROFILE_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"
