// Stand-in for the ads SDK, with no network: a load ends later on the main looper, as a real one ends
// after the call returns, and an ad is a placeholder in a solid colour with the word "Ad".
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

private val mainHandler = Handler(Looper.getMainLooper())

private fun placeholder(view: TextView, colour: Int) = view.apply {
    text = "Ad"
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(colour)
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    var adListener: AdListener? = null
    private val loaded = Runnable { adListener?.onAdLoaded() }

    init {
        placeholder(this, Color.rgb(0, 90, 160))
    }

    fun loadAd(request: AdRequest) {
        mainHandler.post(loaded)
    }

    fun destroy() {
        mainHandler.removeCallbacks(loaded)
    }

    // Nothing refreshes here, so there is nothing to pause or resume.
    fun pause() {}

    fun resume() {}
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var isLoaded = false
        private set

    /**
     * Loads without an adUnitId and never fails, unlike the SDK, which throws if the ID is unset.
     */
    fun loadAd(request: AdRequest) {
        mainHandler.post { isLoaded = true }
    }

    // A full-screen Dialog, closed with Back; the ad is used up until the next load ends.
    fun show() {
        isLoaded = false
        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(placeholder(TextView(context), Color.rgb(160, 40, 0)))
            show()
        }
    }
}
