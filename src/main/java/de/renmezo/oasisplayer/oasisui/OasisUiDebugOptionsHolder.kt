/*
 * A StateHolder for OasisControlsView.DebugOptions that always starts from a default
 * DebugOptions().
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView

class OasisUiDebugOptionsHolder : StateHolder<OasisControlsView.DebugOptions>(OasisControlsView.DebugOptions())
