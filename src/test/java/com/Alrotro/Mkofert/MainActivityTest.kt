package com.Alrotro.Mkofert

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchLoadsStartPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/fxmoeepp_in.html", shadowOf(webView).lastLoadedUrl)
        activity.assets.open("fxmoeepp_in.html").close()
    }
}
