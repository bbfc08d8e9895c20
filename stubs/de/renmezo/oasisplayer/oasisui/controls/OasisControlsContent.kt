// PLACEHOLDER, not the Compose controls: an empty composable with the signature OasisControlsView calls, so the
// View-based controls compile while the Compose controls are kept out of the build. Delete it when the Compose
// controls issue brings the real OasisControlsContent in. With it the Compose UI shows nothing; the View UI does not
// use it.
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable

@Composable
internal fun OasisControlsContent(
    context: Context,
    oasisControlsView: OasisControlsView,
    controls: Triple<OasisControlsView.ControlsType, Context, View?>,
) {}
