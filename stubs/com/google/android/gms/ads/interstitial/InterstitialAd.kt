// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served here.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.answerLoad
import com.google.android.gms.ads.showFullScreen

class InterstitialAd private constructor() {

    fun show(activity: Activity) = showFullScreen(activity, null)

    companion object {
        // The stub ignores adUnitId and request, unlike the Google Mobile Ads SDK, which loads an
        // ad for that unit and request.
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            answerLoad(context, callback) { InterstitialAd() }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
