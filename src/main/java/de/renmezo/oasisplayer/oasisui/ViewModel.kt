/*
 * Actions enter through dispatch; resulting states are observed through flow.
 */
package de.renmezo.oasisplayer.oasisui

import kotlinx.coroutines.flow.Flow

interface ViewModel<ACTION, STATE> {
    fun dispatch(action: ACTION)
    val flow: Flow<STATE>
}
