/*
 * Drives MainActivity under Robolectric and checks what its WebView loads, when the banner and
 * interstitial ads appear, where outside links go and what Back does. The helpers reach the
 * activity's WebView and its client through Robolectric shadows, so each test calls the client's
 * callbacks directly instead of through a real page. Ads here complete only when the main looper
 * runs, so idle() decides whether an interstitial is ready at each step.
 */
package com.Alrotro.Mkofert

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val start = "file:///android_asset/fxmoeepp_in.html"
    private val page1 = "file:///android_asset/fxmoeepp_1.html"
    private val page4 = "file:///android_asset/fxmoeepp_4.html"
    private val other = "https://example.com/"

    // setup() runs the main looper, so its ads have loaded; create() leaves them pending.
    private fun controller() = Robolectric.buildActivity(MainActivity::class.java)
    private fun launch() = controller().setup().get()
    private fun create() = controller().create().get()
    /**
     * Runs posted main-looper work, which is where pending ad loads finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Counts every dialog shown so far in the test, and each interstitial show opens one.
     */
    private fun shown() = ShadowDialog.getShownDialogs().size
    private fun MainActivity.web() = findViewById<WebView>(R.id.webView)
    private fun MainActivity.client() = shadowOf(web()).webViewClient
    private fun MainActivity.loaded() = shadowOf(web()).lastLoadedUrl
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    // Clicks a link as WebView on API 24 and up hands it over.
    private fun MainActivity.link(url: String) = client().shouldOverrideUrlLoading(web(), object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun launchLoadsStartPage() = with(launch()) {
        assertEquals(start, loaded())
        // Throws if the start page is not packaged in assets.
        assets.open("fxmoeepp_in.html").close()
    }

    @Test
    fun bannerShowsOnlyOnceLoaded() {
        val banner = create().findViewById<View>(R.id.adView)
        // The banner stays hidden until its load callback runs on the looper.
        assertEquals(View.GONE, banner.visibility)
        idle()
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun localLinkShowsInterstitialWhenLoaded() = with(launch()) {
        // True means the client handled the URL itself rather than letting WebView navigate.
        assertTrue(link(page1))
        assertEquals(page1, loaded())
        // launch() already idled, so the first interstitial was ready.
        assertEquals(1, shown())
        // The test expects a page finish followed by idle() to leave a new interstitial ready for
        // the next link.
        client().onPageFinished(web(), page1)
        idle()
        link(start)
        assertEquals(2, shown())
        // end_ad is used up: none shows, the page still loads and a new ad is requested.
        link(page1)
        assertEquals(page1, loaded())
        assertEquals(2, shown())
        // Lets the load requested on the previous link finish, so the next link has an ad to show.
        idle()
        link(start)
        assertEquals(3, shown())
    }

    @Test
    fun pageFourLoadsWithoutInterstitial() = with(launch()) {
        assertTrue(link(page4))
        assertEquals(page4, loaded())
        // The fourth page is exempt from interstitials even when one is loaded.
        assertEquals(0, shown())
    }

    @Test
    fun firstPageShowsInterstitialOnlyOnce() {
        with(launch()) {
            client().onPageStarted(web(), page1, null)
            assertEquals(1, shown())
            client().onPageStarted(web(), page1, null)
            assertEquals(1, shown())
        }
        with(create()) {
            // With create() no ad is ready yet, so nothing shows and the one-time show is not used
            // up; after idle() the repeat call shows it.
            client().onPageStarted(web(), page1, null)
            idle()
            client().onPageStarted(web(), page1, null)
            assertEquals(1, shown())
        }
    }

    @Test
    fun otherLinkGoesToAnotherApp() = with(launch()) {
        assertTrue(link(other))
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(other), intent.data)
        // The WebView stays on the start page when a link leaves the app.
        assertEquals(start, loaded())
        // Makes startActivity throw when no activity resolves the intent, and the next line
        // expects the link still to be handled without a crash.
        shadowOf(application).checkActivities(true)
        assertTrue(link(other))
    }

    @Test
    fun backWalksHistoryThenLeaves() = with(launch()) {
        // Two history entries let the first Back go back in the WebView, and the second Back
        // finish the activity.
        shadowOf(web()).pushEntryToHistory(start)
        shadowOf(web()).pushEntryToHistory(page1)
        onBackPressed()
        assertEquals(1, shadowOf(web()).goBackInvocations)
        assertFalse(isFinishing)
        onBackPressed()
        assertTrue(isFinishing)
    }

    @Test
    fun olderPhonesApplyTheSameRules() {
        // API 23 is below 24, so WebView uses the String overload of shouldOverrideUrlLoading,
        // tested here.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        with(launch()) {
            assertTrue(client().shouldOverrideUrlLoading(web(), page4))
            assertEquals(0, shown())
            assertTrue(client().shouldOverrideUrlLoading(web(), page1))
            assertEquals(page1, loaded())
            assertEquals(1, shown())
            assertTrue(client().shouldOverrideUrlLoading(web(), other))
            assertEquals(Uri.parse(other), started().data)
            assertEquals(page1, loaded())
            shadowOf(application).checkActivities(true)
            assertTrue(client().shouldOverrideUrlLoading(web(), other))
        }
    }
}
