// Stand-in for the Google Mobile Ads SDK's AdLoadCallback, which is not served here, and the
// stand-in's loading: no request leaves the device.
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/**
 * Answers a load on the main thread: with a new ad when the device reports an active network,
 * else with a network error.
 */
internal fun <T> answerLoad(context: Context, callback: AdLoadCallback<T>, newAd: () -> T) {
    Handler(Looper.getMainLooper()).post {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected == true) {
            callback.onAdLoaded(newAd())
        } else {
            callback.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR))
        }
    }
}
