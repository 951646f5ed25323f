package com.meltarix.portal.android.lib.architecture

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-shot events: each value set is delivered once, to the first observer that
 * gets it, and not again to an observer that subscribes later.
 */
class SingleLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // All observers share one flag. Only the first wrapper to run after a setValue delivers,
        // and the others see it already cleared.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(value: T) {
        // The flag is set before super.setValue dispatches, so the wrappers find it raised.
        pending.set(true)
        super.setValue(value)
    }
}
