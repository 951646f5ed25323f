/*
 * Shows an indeterminate progress dialog only if the work is still going one second later, so
 * quick operations never flash a dialog. showDelayed starts a timer that builds and shows the
 * dialog on the main thread. cancel disposes pending timers and dismisses any dialog already
 * shown, so each showDelayed should be paired with a cancel.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.content.res.Resources

import androidx.fragment.app.FragmentManager

import com.meltarix.portal.android.onlinestorage.fragment.IndeterminateProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action

import java.util.concurrent.TimeUnit

import timber.log.Timber

class DelayedProgressDialogStarter(val fragmentManager: FragmentManager) {

    private var dialog: IndeterminateProgressDialogFragment? = null
    private var timerDisposable = CompositeDisposable()

    fun showDelayed(resources: Resources) {
        timerDisposable.add(Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Action {
            // Skips showing once the host's fragment manager is destroyed.
            if (!fragmentManager.isDestroyed) {
                val title = resources.getString(R.string.cloud_async_title)
                val message = resources.getString(R.string.cloud_txt_please_wait)
                dialog = IndeterminateProgressDialogFragment.newInstance(title, message)
                dialog?.show(fragmentManager, IndeterminateProgressDialogFragment::class.java.canonicalName)
            }
        }, Timber::e))
    }

    fun cancel() {
        // clear disposes pending timers but keeps the container usable for later showDelayed
        // calls.
        timerDisposable.clear()
        dialog?.dismiss()
        dialog = null
    }
}
