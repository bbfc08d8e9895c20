/*
 * Packages the replay button's placement as a constrainAs lambda built from the back button
 * reference; its links are identical to BackButtonConstraints.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Replay button constraints, after the back button and centered vertically
 */
private class ReplayButtonConstraints(
    private val backButton: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(backButton.end)
        // Top and bottom both link to the parent, centering it vertically.
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
