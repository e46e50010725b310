// Stand-in for the Google Mobile Ads SDK's NativeAd, which is not served here.
package com.google.android.gms.ads.nativead

class NativeAd(val headline: String) {

    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
