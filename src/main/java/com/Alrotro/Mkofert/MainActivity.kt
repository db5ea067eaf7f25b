/*
 * Shows a set of local HTML pages from the app's assets in a WebView, surrounded by ads: a banner
 * that appears once it has loaded, and full-screen interstitials shown on navigation. Links to
 * file URLs stay in the WebView, and most of them first show an interstitial if one is ready.
 * Links with any other scheme are handed to an outside app. The banner's pause, resume and destroy
 * calls follow the activity's lifecycle.
 */
package com.Alrotro.Mkofert

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class MainActivity : AppCompatActivity() {

    private lateinit var webView : WebView
    private lateinit var end_ad : InterstitialAd
    private lateinit var firstPageAd : InterstitialAd
    /**
     * Banner view that starts hidden and is revealed only by its AdListener once an ad has loaded.
     */
    private lateinit var ad : AdView


    // The interstitial on the first page is shown only once
    private var firstVisit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Two separate interstitials on the same unit: end_ad serves link clicks and is refilled,
        // firstPageAd serves the one-time first page show and is never refilled.
        end_ad = InterstitialAd(this)
        end_ad.adUnitId = resources.getString(R.string.interstitial_id)
        end_ad.loadAd(AdRequest.Builder().build())

        firstPageAd = InterstitialAd(this)
        firstPageAd.adUnitId = resources.getString(R.string.interstitial_id)
        firstPageAd.loadAd(AdRequest.Builder().build())


        ad = findViewById(R.id.adView)
        // GONE takes the banner out of the layout entirely, so the WebView has the space until an
        // ad actually arrives.
        ad.visibility = View.GONE
        ad.loadAd(AdRequest.Builder().build())

        ad.adListener = object: AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
                ad.visibility = View.VISIBLE
            }
        }

        webView = findViewById(R.id.webView)

        // The same routing logic is written twice: API N and newer use the WebResourceRequest
        // overload, and older versions use the String overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        webView.webViewClient= object: WebViewClient(){
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
                // Only file URLs, meaning the bundled asset pages, are loaded inside the WebView.
                if(webResourceRequest.url.scheme == "file"){

                    // Links to fxmoeepp_4.html skip the interstitial completely.
                    if(webResourceRequest.url.toString().contains("fxmoeepp_4.html")){
                        webView.loadUrl(webResourceRequest.url.toString())
                    }
                    else {
                        // If no interstitial is ready, a new load is requested and the page still
                        // opens, so navigation never waits for an ad.
                        if (end_ad.isLoaded) {
                            end_ad.show()

                        }
                        else{
                            end_ad.loadAd(AdRequest.Builder().build())
                        }
                        webView.loadUrl(webResourceRequest.url.toString())
                    }

                } else {
                    // The empty catch means a link that no installed app can open is silently
                    // ignored, and the current page stays.
                    try {
                        webView.context.startActivity(Intent(Intent.ACTION_VIEW, webResourceRequest.url))
                    } catch (e: ActivityNotFoundException) {}
                }

                // Returning true stops the WebView from handling the link itself, so every in-app
                // load above is made explicitly with loadUrl.
                return true
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Requests a fresh end_ad after each page finishes if the last one was shown or
                // failed, so one is more likely to be ready for the next click.
                if(!end_ad.isLoaded)
                    end_ad.loadAd(AdRequest.Builder().build())
            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The "!!" throws if WebView reports a null url; firstVisit limits the firstPageAd
                // interstitial to the first start of fxmoeepp_1.html even when it was not loaded,
                // since firstVisit is cleared regardless.
                if(url!!.contains("fxmoeepp_1.html") && firstVisit){
                    if (firstPageAd.isLoaded) {
                        firstPageAd.show()

                    }
                    firstVisit = false
                }
            }
        }
        } else{
            webView.webViewClient = object : WebViewClient(){

                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {

                    // The legacy callback only receives a string, so it is parsed here to read the
                    // scheme.
                    val uri = Uri.parse(url)

                    if(uri.scheme == "file"){
                        if(url.contains("fxmoeepp_4.html")){
                            webView.loadUrl(url)
                        }
                        else{
                            if (end_ad.isLoaded) {
                                end_ad.show()

                            }
                            else{
                                end_ad.loadAd(AdRequest.Builder().build())
                            }
                            webView.loadUrl(url)
                        }
                    } else{
                        try {
                            webView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {}
                    }

                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    if(!end_ad.isLoaded)
                        end_ad.loadAd(AdRequest.Builder().build())
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Same one-time first-page logic as the newer branch, including the exception
                    // on a null url.
                    if(url!!.contains("fxmoeepp_1.html") && firstVisit){
                        if (firstPageAd.isLoaded) {
                            firstPageAd.show()

                        }
                        firstVisit = false
                    }
                }
            }
        }
        // The start page is fxmoeepp_in.html; the first-page interstitial only fires later, when
        // fxmoeepp_1.html starts loading.
        webView.loadUrl("file:///android_asset/fxmoeepp_in.html")
    }


    override fun onBackPressed() {
        // Back first steps through the WebView's page history, and only leaves the activity once
        // there is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The banner is destroyed before the activity's own teardown, and it is paused before the
        // activity pauses and resumed after it resumes.
        ad.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        ad.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        ad.resume()
    }
}
