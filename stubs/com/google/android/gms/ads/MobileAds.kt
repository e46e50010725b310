// Stand-in for the Google Mobile Ads SDK's MobileAds, which is not served here: nothing to start.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context) {}
}
