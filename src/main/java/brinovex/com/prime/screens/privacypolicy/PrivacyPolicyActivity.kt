/*
 * Shows a privacy policy web page inside the app after stripping parts of it. onCreate inflates
 * the layout into the base activity's fragment_layout, builds the progress dialog and the URL,
 * then starts MyAsynTask. The task shows the dialog, downloads and parses the page with Jsoup off
 * the main thread, and removes elements of four classes. onPostExecute dismisses the dialog, then
 * either loads the trimmed HTML into the WebView or shows a toast when nothing came back. Links
 * tapped in the page open outside the WebView.
 */
package brinovex.com.prime.screens.privacypolicy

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

class PrivacyPolicyActivity : BaseActivity() {

    /**
     * Created in onCreate before the task starts; onPreExecute and onPostExecute both use it, so
     * the task must not be started any earlier.
     */
    lateinit var progress: Dialog
    lateinit var mContext: Context
    /**
     * Set in onCreate; used both as the Jsoup fetch address and as the WebView base URL.
     */
    var url: String? = null
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_privacy_policy, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        setTitle("Privacy Policy")
        mContext = this@PrivacyPolicyActivity
        progress = CommonUtils.progressDialog(mContext)
        webView = findViewById(R.id.webview)
        url = Backend.route("https://www.purifier.example/privacypolicy")
        MyAsynTask().execute()


    }

    /**
     * Every menu item, including the back arrow from showBack, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        finish()
        return true
    }


    inner class MyAsynTask : AsyncTask<Void, Void, Document?>() {
        override fun onPostExecute(document: Document?) {
            super.onPostExecute(document)
            // Skips dismissing the dialog when the activity is already finishing.
            if (!(context as Activity).isFinishing) {
                progress.dismiss()
            }
            // A failed fetch leaves the page empty and says so.
            if (document == null) return toast("something wrong. please try again")
            webView!!.settings.javaScriptEnabled = true
            webView!!.settings.allowFileAccess = true
            // Loads the cleaned document's HTML rather than the live page, so the removed sections
            // stay gone; the base URL lets relative links and resources in it resolve against the
            // fetched address.
            webView!!.loadDataWithBaseURL(url, document.toString(), "text/html", "utf-8", "")
            webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // Tapped links are handed to an outside app through ACTION_VIEW, and the page
                    // stays.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(request.url.toString())
                        )
                    )
                    return true
                }
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            progress.show()
        }

        override fun doInBackground(vararg params: Void): Document? {
            var doc: Document? = null
            try {
                // An IOException from connecting or parsing is caught and printed, leaving doc
                // null, which onPostExecute reports with a toast.
                doc = Jsoup.connect(url).get()
                // Drop layout and footer sections from the fetched page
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
