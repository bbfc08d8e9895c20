/*
 * Lists ad formats, each with a name string matching its constant and a fixed width and height.
 */
package com.galrerel.sevenoneads.model

enum class AdType(var adName: String, var adWidth: Int, var adHeight: Int) {
    banner         ("banner",         320, 50),
    rectangle      ("rectangle",      300, 250),
    billboard      ("billboard",      320, 150),
    sponsor        ("sponsor",        320, 50),
    performanceBanner("performanceBanner", 320, 50),
    tabletBanner   ("tabletBanner",   728, 90),
    tabletBillboard("tabletBillboard", 728, 250),
    /**
     * Width and height are both zero here, unlike every other format.
     */
    interstitial   ("interstitial",   0, 0),
}
