package com.meltarix.portal.util

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Each call makes its own thread. Work runs in order only within one scheduler.
 */
object CustomSchedulers {

    /**
     * A scheduler of its own single thread: work given to it runs one at a time, in order.
     */
    @JvmStatic
    fun newSingleThreadExecutorScheduler(): Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
}
