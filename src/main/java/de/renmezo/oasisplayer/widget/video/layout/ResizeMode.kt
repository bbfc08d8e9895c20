/*
 * Enumerates three resize modes: fit, fixed width and fixed height.
 */
package de.renmezo.oasisplayer.widget.video.layout

enum class ResizeMode {
    Fit,
    FixedWidth,
    FixedHeight
}
