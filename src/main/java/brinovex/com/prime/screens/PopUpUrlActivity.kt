/*
 * Shows the page named by the "url" intent extra in a WebView, with a progress dialog while each
 * page loads. The WebView stays invisible until the first page finishes, so the dialog covers the
 * blank load. Links followed inside the page load into the same WebView and are not passed to
 * other apps. The back arrow or any menu item closes the screen.
 */
package brinovex.com.prime.screens

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import brinovex.com.prime.R
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.utils.CommonUtils

class PopUpUrlActivity : BaseActivity() {
    lateinit var mContext: Context
    lateinit var progress: Dialog
    var pageUrl: String? = null
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_pop_up_url, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "DrinkPrime"
        if (intent != null) {
            // pageUrl stays null when the extra is missing, and init needs it to be present.
            pageUrl = intent.getStringExtra("url")
        }
        init()
    }

    private fun init() {
        mContext = this
        progress = CommonUtils.progressDialog(this)
        val webView = findViewById<WebView>(R.id.webView)
        webView.visibility = View.INVISIBLE
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webView.isHorizontalScrollBarEnabled = false
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.v("onPageStarted", "onPageStarted")
                try {
                    // The dialog is shown only while the activity is not finishing; a
                    // BadTokenException from showing it on a window that is going away is logged
                    // and ignored.
                    if (!this@PopUpUrlActivity.isFinishing) {
                        progress.show()
                    }
                } catch (e: WindowManager.BadTokenException) {
                    Log.v("onPageStarted", "exception")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                webView.loadUrl(url!!)
                // The URL was handled.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.v("onPageFinished", "onPageFinished")
                // Each finished page dismisses the dialog; the WebView becomes visible on the
                // first one and stays visible for later loads.
                progress.dismiss()
                webView.visibility = View.VISIBLE
            }

            // Load errors are only logged; no message is shown and the current content is not
            // replaced.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Log.v("onReceivedError", "onReceivedError")
            }
        }
        webView.loadUrl(pageUrl!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
