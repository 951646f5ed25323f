/*
 * Drives an empty-state container found inside a given layout, with a title, a description, an
 * optional action button and an animation view. Both showState overloads end in the string
 * version. It first hides every child and then reveals only the parts given, so each call fully
 * replaces the previous state. The chosen animation is remembered so isShowingLoadingAnimation can
 * tell whether the loading animation is on screen. animateIfVisible restarts a vector drawable
 * animation.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.animation.ValueAnimator
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.airbnb.lottie.LottieAnimationView
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.applyColorFilters

class EmptyStateViewManager(layoutOwningEmptyState: View) {
    /**
     * All views are looked up once at construction, so the layout must already contain these ids.
     */
    private val emptyStateView: View = layoutOwningEmptyState.findViewById(R.id.empty_state_container)
    private val title: TextView = emptyStateView.findViewById(R.id.empty_state_title)
    private val description: TextView = emptyStateView.findViewById(R.id.empty_state_description)
    private val action: Button = emptyStateView.findViewById(R.id.empty_state_action)
    private val animationView: LottieAnimationView = emptyStateView.findViewById(R.id.empty_state_animation)
    private var currentEmptyStateAnimation: EmptyStateAnimation? = null

    fun showState(
        titleText: String? = null,
        descriptionText: String? = null,
        emptyStateAnimation: EmptyStateAnimation? = null,
        actionText: String? = null,
        actionCallback: () -> Unit = {}
    ) {
        emptyStateView.visibility = View.VISIBLE
        // Text and animation are hidden as INVISIBLE, which keeps their space in the layout. The
        // action uses GONE and drops out of the layout, and its old listener is cleared so a stale
        // callback cannot fire.
        description.visibility = View.INVISIBLE
        animationView.visibility = View.INVISIBLE
        title.visibility = View.INVISIBLE
        action.visibility = View.GONE
        action.setOnClickListener(null)

        titleText?.let {
            title.text = it
            title.visibility = View.VISIBLE
        }

        descriptionText?.let {
            description.text = it
            description.visibility = View.VISIBLE
        }

        currentEmptyStateAnimation = emptyStateAnimation

        emptyStateAnimation?.let { anim ->
            if (anim.animationResource != -1) {
                setAnimation(anim)
            }
        }

        actionText?.let {
            action.visibility = View.VISIBLE
            action.text = actionText
            action.setOnClickListener { actionCallback() }
        }
    }

    private fun setAnimation(emptyStateAnimation: EmptyStateAnimation) {
        animationView.visibility = View.VISIBLE
        when (emptyStateAnimation) {
            is EmptyStateAnimation.LottieAnimation -> {
                animationView.setAnimation(emptyStateAnimation.animationResource)
                animationView.playAnimation()
                if (emptyStateAnimation.shouldLoop) {
                    // INFINITE loops the animation forever, and 0 plays it once.
                    animationView.repeatCount = ValueAnimator.INFINITE
                } else {
                    animationView.repeatCount = 0
                }
                animationView.applyColorFilters()
            }
            is EmptyStateAnimation.VectorDrawableAnimation -> {
                val avd = AnimatedVectorDrawableCompat.create(
                    animationView.context,
                    emptyStateAnimation.animationResource
                )

                animationView.setImageDrawable(avd)
                avd!!.start()
            }
        }
    }

    /**
     * JvmOverloads lets Java callers omit trailing arguments. A resource id of -1 leaves that part
     * out, so passing only a title resource shows just the title.
     */
    @JvmOverloads
    fun showState(
        titleRes: Int = -1,
        descriptionRes: Int = -1,
        emptyStateAnimation: EmptyStateAnimation? = null,
        actionTextRes: Int = -1,
        actionCallback: () -> Unit = {}
    ) {
        val titleString = getStringOrNull(titleRes)
        val descriptionString = getStringOrNull(descriptionRes)
        val actionString = getStringOrNull(actionTextRes)

        showState(titleString, descriptionString, emptyStateAnimation, actionString, actionCallback)
    }

    private fun getStringOrNull(resId: Int): String? {
        if (resId == -1) {
            return null
        }

        return emptyStateView.context.getString(resId)
    }

    fun setVisible(visible: Boolean) {
        emptyStateView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * True only while the container is visible and the last animation shown is the Lottie
     * folder-loading one. It does not check whether that animation is still playing.
     */
    fun isShowingLoadingAnimation(): Boolean {
        val animation = currentEmptyStateAnimation

        return emptyStateView.visibility == View.VISIBLE
            && animation is EmptyStateAnimation.LottieAnimation
            && animation.animationResource == R.raw.cloud_empty_state_folder_loading
    }

    fun animateIfVisible() {
        // Stopping before starting makes the vector animation replay from the beginning. Lottie
        // animations are not restarted here.
        if (emptyStateView.visibility == View.VISIBLE && animationView.drawable is AnimatedVectorDrawableCompat) {
            (animationView.drawable as AnimatedVectorDrawableCompat).stop()
            (animationView.drawable as AnimatedVectorDrawableCompat).start()
        }
    }
}
