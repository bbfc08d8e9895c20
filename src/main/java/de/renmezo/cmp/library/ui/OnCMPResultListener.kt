/*
 * Callback contract that delivers an integer result code with an optional Intent payload.
 */
package de.renmezo.cmp.library.ui

import android.content.Intent

interface OnCMPResultListener {
    /**
     * Callers may omit data, which then defaults to null.
     */
    fun onResult(result: Int, data: Intent? = null)
}
