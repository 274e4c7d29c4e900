/*
 * Sends each loaded page's full markup back to the app. The only overridden callback runs script
 * inside the page instead of reading HTML from Kotlin.
 */
package io.nn.neun

import com.dorvobex.imdbscrapper.web.AdvancedWebView

/** Once a page has loaded, its HTML goes to the page's "AndroidInterface" bridge. */
class WebViewListener(private val webView: AdvancedWebView) : AdvancedWebView.Listener {
    override fun onPageFinished(url: String?) {
        // The result callback is null because the HTML arrives through the bridge call, not
        // through the script's return value.
        webView.evaluateJavascript(
            "window.AndroidInterface.processHTML(document.documentElement.outerHTML);",
            null
        )
    }
}
