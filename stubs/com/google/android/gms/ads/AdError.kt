// Stand-in for the Google Mobile Ads SDK's AdError and LoadAdError, which are not served here.
package com.google.android.gms.ads

open class AdError(val code: Int)

class LoadAdError(code: Int) : AdError(code)
