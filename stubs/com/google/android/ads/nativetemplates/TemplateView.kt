// Stand-in for Google's native-templates TemplateView, which is not served here: it shows the
// native ad's headline.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun setNativeAd(nativeAd: NativeAd) {
        text = nativeAd.headline
    }
}
