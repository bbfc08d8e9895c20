/*
 * Lets Compose save an AdState as the Bundle from saveToBundle and restore it by building a fresh
 * AdState, which starts collecting again.
 */
package com.velrolia.sdk_presentation_compose

import android.os.Bundle
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

internal object AdStateSaver : Saver<AdState, Bundle> {

    override fun restore(value: Bundle): AdState {
        return AdState(value)
    }

    override fun SaverScope.save(value: AdState): Bundle {
        return value.saveToBundle()
    }
}
