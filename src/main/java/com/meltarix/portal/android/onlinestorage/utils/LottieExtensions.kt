/*
 * Tints a Lottie animation with one colour resource.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Draws every layer of the animation in the app's accent colour.
 */
fun LottieAnimationView.applyColorFilters() {
    // SRC_ATOP keeps each layer's own alpha and replaces its colour with the resource colour.
    val filter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.cloud_empty_state_animation), PorterDuff.Mode.SRC_ATOP)
    // KeyPath "**" matches every content at any depth, and the callback returns the same filter
    // object each time.
    addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) { filter }
}
