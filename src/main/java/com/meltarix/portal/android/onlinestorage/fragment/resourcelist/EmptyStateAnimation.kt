/*
 * Describes the animation an empty state shows: either a Lottie animation that may loop, or an
 * animated vector drawable.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

sealed class EmptyStateAnimation {
    abstract val animationResource: Int

    class LottieAnimation(override val animationResource: Int, val shouldLoop: Boolean = false) : EmptyStateAnimation()

    class VectorDrawableAnimation(override val animationResource: Int) : EmptyStateAnimation()
}
