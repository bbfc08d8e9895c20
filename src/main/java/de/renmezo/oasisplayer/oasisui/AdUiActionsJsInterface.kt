/*
 * Native-to-JS calls telling the JS side that ad views were resized.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.NativeToJsInterface

interface AdUiActionsJsInterface : NativeToJsInterface {
  fun adContainerParentResized()
  fun adSlotResized()
}
