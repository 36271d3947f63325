/*
 * Checks that the FAQ, terms and privacy screens fetch their page from the stub and show it in
 * their WebView through loadDataWithBaseURL. When the backend cannot be reached, they load nothing
 * and show the error toast. It also checks that PopUpUrlActivity loads the url passed in its extra
 * as is. The signed-in customer and linked purifier come from LinkedCustomer.
 */
package brinovex.com.prime.screens

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import brinovex.com.prime.R
import brinovex.com.prime.network.Backend
import brinovex.com.prime.screens.faq.FAQActivity
import brinovex.com.prime.screens.privacypolicy.PrivacyPolicyActivity
import brinovex.com.prime.screens.terms_of_service.TermsOfServiceActivity

/** FAQ, terms and privacy show the page the stub serves; PopUpUrlActivity loads its url. */
@RunWith(RobolectricTestRunner::class)
class WebPagesJobsTest : LinkedCustomer() {
    /**
     * Waits until the WebView has been given page data, then checks that the data holds a text
     * known to be on that page.
     */
    private fun <T : Activity> page(type: Class<T>, webView: Int, heading: String) {
        val screen = Robolectric.buildActivity(type).setup().get()
        val shown = shadowOf(screen.findViewById<WebView>(webView))
        until { shown.lastLoadDataWithBaseURL != null }
        // The page data is the assertion message, so a failure prints what was actually shown.
        assertTrue(shown.lastLoadDataWithBaseURL.data, shown.lastLoadDataWithBaseURL.data.contains(heading))
    }

    @Test
    fun theFaqTermsAndPrivacyPagesShowTheServedPage() {
        page(FAQActivity::class.java, R.id.faq_webview, "class=\"faq-question\"")
        page(TermsOfServiceActivity::class.java, R.id.webView, "Recharges are prepaid")
        page(PrivacyPolicyActivity::class.java, R.id.webview, "We do not sell your data")
    }

    /** A page the server cannot be reached for: nothing is loaded, and a message says so. */
    private fun <T : Activity> unreachable(type: Class<T>, webView: Int) {
        // Clears the toast left by the previous screen, so each screen has to raise its own.
        ShadowToast.reset()
        val screen = Robolectric.buildActivity(type).setup().get()
        // Fails the test if no toast appears within 10 s.
        idleUntil { ShadowToast.getTextOfLatestToast() == "something wrong. please try again" }
        assertEquals(null, shadowOf(screen.findViewById<WebView>(webView)).lastLoadDataWithBaseURL)
    }

    @Test
    fun aPageThatCannotBeFetchedIsNotShown() {
        // Loopback port 1 refuses connections; StubbedApp.stopStub clears the property after the
        // test.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:1")
        unreachable(FAQActivity::class.java, R.id.faq_webview)
        unreachable(TermsOfServiceActivity::class.java, R.id.webView)
        unreachable(PrivacyPolicyActivity::class.java, R.id.webview)
    }

    @Test
    fun aPopupPageLoadsItsUrl() {
        val url = stub.url + "/water_purifier_faq"
        val screen = Robolectric.buildActivity(PopUpUrlActivity::class.java, Intent().putExtra("url", url)).setup().get()
        // The url is loaded directly with loadUrl, not fetched and passed as data.
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
