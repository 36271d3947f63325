/*
 * Shows the FAQ page in a WebView after fetching and trimming it in the background. onCreate
 * checks login and then starts MyAsynTask. Its onPreExecute shows a progress dialog,
 * doInBackground downloads the page with Jsoup and removes several blocks by class name, and
 * onPostExecute dismisses the dialog and loads the trimmed HTML into faq_webview. The url field is
 * set before the task runs and is shared by the fetch, the page base and link handling.
 */
package brinovex.com.prime.screens.faq

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import java.io.IOException

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

import brinovex.com.prime.R
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast
import brinovex.com.prime.network.Backend

class FAQActivity : BaseActivity() {
    var url: String? = null
    lateinit var progress: Dialog
    lateinit var mContext: Context
    lateinit var session: SessionManager
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity_faq is inflated into the fragment_layout container, so faq_webview can only be
        // looked up after this call.
        layoutInflater.inflate(R.layout.activity_faq, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        title = "FAQ'S"
        mContext = this;
        session = SessionManager(mContext)
        // A logged-out user leaves here before progress and webView are set, so the task never
        // starts.
        if (!session.isLoggedIn()) {
            session.checkLogin();
            finish()
            return
        }
        progress = CommonUtils.progressDialog(mContext)
        webView = findViewById(R.id.faq_webview)
        url = Backend.route("https://www.waterco.example/water_purifier_faq")
        // progress must already exist, because onPreExecute shows it on the main thread before the
        // fetch begins.
        MyAsynTask().execute()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    inner class MyAsynTask : AsyncTask<Void?, Void?, Document?>() {
        override fun onPostExecute(result: Document?) {
            super.onPostExecute(result)
            // The dialog is dismissed only while the activity is not finishing.
            if (!(context as Activity).isFinishing)
                progress.dismiss()
            // A failed fetch leaves the page empty and says so.
            if (result == null) return toast("something wrong. please try again")
            webView!!.settings.javaScriptEnabled = true
            webView!!.settings.allowFileAccess = true
            // The fetched page is rendered from memory with url as its base, so relative links and
            // images resolve against the FAQ address.
            webView!!.loadDataWithBaseURL(url, result.toString(), "text/html", "utf-8", "")
            webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Any link the user follows triggers a load of the FAQ url in this view.
                    view.loadUrl(url!!)
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progress.show()
        }

        /**
         * Runs on a background thread. On IOException the document stays null and is still
         * returned, and onPostExecute then shows no page.
         */
        override fun doInBackground(vararg p0: Void?): Document? {
            var document: Document?=null
            try {
                document = Jsoup.connect(url).get()
                // Each call removes the elements matched by that class name from the document, so
                // only the remaining content reaches the WebView.
                document?.getElementsByClass("row justify-content-between")?.remove()
                document?.getElementsByClass("footer-bottom")?.remove()
                document?.getElementsByClass("copyright")?.remove()
                document?.getElementsByClass("clearfix")?.remove()

            } catch (e: IOException) {
                e.printStackTrace()
            }
            return document

        }
    }

}
