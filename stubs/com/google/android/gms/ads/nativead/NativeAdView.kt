package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stand-in for Google Mobile Ads' NativeAdView (Play services ads, which no registry here
 * serves): the frame that holds a native ad's views; layouts inflate it by its name.
 */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
