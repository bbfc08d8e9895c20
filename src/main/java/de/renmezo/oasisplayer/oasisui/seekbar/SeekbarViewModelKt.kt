/*
 * Shared constants for seekbar steps and key-driven seek timing.
 */
@file:JvmName("SeekbarViewModelKt")

package de.renmezo.oasisplayer.oasisui.seekbar

const val INTERMEDIATE_STEPS = 5

const val KEY_SEEK_STEP_TIME_MS = 5000L

const val KEY_SEEK_UPDATE_FREQUENCY_MS = 100L
