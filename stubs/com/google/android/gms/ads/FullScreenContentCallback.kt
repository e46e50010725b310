// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback, which is not served here,
// and the stand-in's full-screen ad: a dialog that ends the ad when it is closed.
package com.google.android.gms.ads

import android.app.Activity
import android.app.AlertDialog

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

internal fun showFullScreen(
    activity: Activity,
    callback: FullScreenContentCallback?,
    onClosed: () -> Unit = {}
) {
    AlertDialog.Builder(activity)
        .setMessage("Test ad")
        .setPositiveButton(android.R.string.ok, null)
        .setOnDismissListener {
            onClosed()
            callback?.onAdDismissedFullScreenContent()
        }
        .show()
    callback?.onAdShowedFullScreenContent()
}
