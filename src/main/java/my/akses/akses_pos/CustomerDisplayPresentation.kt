package my.akses.akses_pos

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import android.webkit.WebView
import android.webkit.WebViewClient

/** The customer-facing page: a WebView shown on [display], loading [url] when created. */
class CustomerDisplayPresentation(
    context: Context,
    display: Display,
    private val url: String,
) : Presentation(context, display) {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        // Keeps the page and its redirects inside this WebView.
        view.webViewClient = WebViewClient()
        setContentView(view)
        webView = view
        view.loadUrl(url)
    }

    fun load(url: String) {
        webView?.loadUrl(url)
    }

    fun reload() {
        webView?.reload()
    }

    fun destroyWebView() {
        webView?.let {
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }
}
