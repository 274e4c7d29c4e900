/*
 * Puts WebView settings behind three setters. setListener replaces the whole WebViewClient, so
 * calling it again drops the earlier listener, along with any client that was set elsewhere.
 * setDesktopMode changes the user agent and the viewport together, and passing false restores the
 * WebView's default agent.
 */
package com.dorvobex.imdbscrapper.web

import android.app.Activity
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView that tells its listener when a page has loaded and can pose as a desktop browser, so
 * sites serve their full pages.
 */
class AdvancedWebView(context: Context) : WebView(context) {

    interface Listener {
        fun onPageFinished(url: String?)
    }

    /** The listener hears of pages loaded in this view; the activity is the one showing it. */
    fun setListener(activity: Activity, listener: Listener) {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Callbacks that arrive once the activity is finishing are dropped, so the
                // listener never hears of pages that load while the screen closes.
                if (!activity.isFinishing) {
                    listener.onPageFinished(url)
                }
            }
        }
    }

    fun setMixedContentAllowed(allowed: Boolean) {
        settings.mixedContentMode = if (allowed) {
            // ALWAYS_ALLOW lets an https page load http resources; NEVER_ALLOW blocks them.
            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        } else {
            WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    /** A desktop browser's user agent and a wide viewport, or the WebView's own ones. */
    fun setDesktopMode(enabled: Boolean) {
        // Setting null makes WebView fall back to its default user agent.
        settings.userAgentString = if (enabled) DESKTOP_USER_AGENT else null
        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // so it fits the view.
        settings.useWideViewPort = enabled
        settings.loadWithOverviewMode = enabled
    }

    companion object {
        private const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    }
}
