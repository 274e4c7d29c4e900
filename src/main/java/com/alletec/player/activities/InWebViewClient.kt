/*
 * Loads requested URLs into the same WebView itself and always returns true, so each navigation
 * counts as handled.
 */
package com.alletec.player.activities

import android.webkit.WebView
import android.webkit.WebViewClient

class InWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (view != null && url != null) {
            view.loadUrl(url)
        }
        return true
    }
}
