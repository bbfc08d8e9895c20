package com.iab.omid.library.sevenone.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Weak reference of an Android view.
 *
 */
public class ViewReference extends WeakReference<View> {
    /**
     * @param referent The view to be referenced.
     */
    public ViewReference(View referent) {
        // Being weak, this reference does not keep the view from being garbage collected.
        super(referent);
    }
}
