/*
 * Shows the service's terms page in a WebView after trimming it. onCreate builds the progress
 * dialog, resolves the page address and starts an AsyncTask. onPreExecute shows the dialog.
 * doInBackground downloads and parses the page with Jsoup off the main thread and removes elements
 * by class. onPostExecute dismisses the dialog and loads the trimmed HTML, or shows a toast when
 * the fetch returned nothing. The progress dialog, WebView and URL are set in onCreate before the
 * task starts, and the task reads all three.
 */
package brinovex.com.prime.screens.terms_of_service

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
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
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast
import brinovex.com.prime.network.Backend

class TermsOfServiceActivity : BaseActivity() {
    lateinit var progress: Dialog
    var webView: WebView? = null
    var url: String? = null
    lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_terms_of_service, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        setTitle("Terms Of Service")
        mContext = this
        progress = CommonUtils.progressDialog(mContext)
        webView = findViewById(R.id.webView)
        url = Backend.route("https://www.purifier-service.example/terms-of-use")
        MyAsynTask().execute()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, not only the back arrow enabled by showBack, closes the screen and
        // reports the selection as handled.
        super.onOptionsItemSelected(item)
        finish()
        return true
    }

    inner class MyAsynTask : AsyncTask<Void, Void, Document?>() {
        override fun onPostExecute(document: Document?) {
            super.onPostExecute(document)
            if (!(context as Activity).isFinishing) {
                progress.dismiss()
            }
            // A failed fetch leaves the page empty and says so.
            if (document == null) return toast("something wrong. please try again")
            webView!!.settings.javaScriptEnabled = true
            webView!!.settings.allowFileAccess = true
            // The page URL serves as the base, so relative links and resources left in the trimmed
            // HTML resolve against the site it came from.
            webView!!.loadDataWithBaseURL(url, document.toString(), "text/html", "utf-8", "")
            webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // Tapped links open in an external app through ACTION_VIEW, and the page stays.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString())))
                    return true
                }
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progress.show()
        }

        override fun doInBackground(vararg params: Void?): Document? {
            var doc: Document? = null
            try {
                doc = Jsoup.connect(url).get()
                // Strip the site's navigation and footer parts before display
                doc.getElementsByClass("row justify-content-between").remove()
                doc.getElementsByClass("footer-bottom").remove()
                doc.getElementsByClass("copyright").remove()
                doc.getElementsByClass("clearfix").remove()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return doc
        }
    }
}
