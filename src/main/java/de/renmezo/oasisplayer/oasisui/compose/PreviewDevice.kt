package de.renmezo.oasisplayer.oasisui.compose

/**
 * Device spec fragments which can be used in [androidx.compose.ui.tooling.preview.Preview].
 */
internal object PreviewDevice {
    /**
     * Fragments are concatenated into full spec strings, e.g. mdpi_landscape =
     * "spec:width=320dp,height=480dp,orientation=landscape".
     */
    const val prefix = "spec:"
    /**
     * Landscape variants only append the orientation; width and height stay in portrait order and
     * are not swapped here.
     */
    const val postfix_landscape = ",orientation=landscape"

    /** Low density, portrait. Width: 240dp, Height: 320dp */
    const val ldpi = prefix + "width=240dp,height=320dp"
    /** Low density, landscape. Width: 240dp, Height: 320dp */
    const val ldpi_landscape = ldpi + postfix_landscape

    /** Medium density, portrait. Width: 320dp, Height: 480dp */
    const val mdpi = prefix + "width=320dp,height=480dp"
    /** Medium density, landscape. Width: 320dp, Height: 480dp */
    const val mdpi_landscape = mdpi + postfix_landscape

    /** High density, portrait. Width: 480dp, Height: 800dp */
    const val hdpi = prefix + "width=480dp,height=800dp"
    /** High density, landscape. Width: 480dp, Height: 800dp */
    const val hdpi_landscape = hdpi + postfix_landscape

    /** Extra high density, portrait. Width: 720dp, Height: 1280dp */
    const val xhdpi = prefix + "width=720dp,height=1280dp"
    /** Extra high density, landscape. Width: 720dp, Height: 1280dp */
    const val xhdpi_landscape = xhdpi + postfix_landscape

    /** Extra-extra high density, portrait. Width: 1080dp, Height: 1920dp */
    const val xxhdpi = prefix + "width=1080dp,height=1920dp"
    /** Extra-extra high density, landscape. Width: 1080dp, Height: 1920dp */
    const val xxhdpi_landscape = xxhdpi + postfix_landscape

    /** Extra-extra-extra high density, portrait. */
    const val xxxhdpi = prefix + "width=1440dp,height=2560dp"
    /** Extra-extra-extra high density, landscape. */
    const val xxxhdpi_landscape = xxxhdpi + postfix_landscape
}
