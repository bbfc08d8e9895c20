package com.iab.omid.library.sevenone.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Weak reference of an Android web view.
 *
 */
public class WebViewReference extends WeakReference<WebView> {
    /**
     * @param referent The web view to be referenced.
     */
    public WebViewReference(WebView referent) {
        // Being weak, this reference does not keep the web view from being garbage collected.
        super(referent);
    }
}
