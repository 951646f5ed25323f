package com.meltarix.portal.android.lib.commands

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Runs commands in the background and hands the finished command, or its failure, to the main
 * thread.
 */
class RxCommandExecutor {

    /**
     * doCommand runs on the io scheduler and both callbacks on the main thread. Disposing the
     * result drops callbacks that have not run yet.
     */
    fun <T : Command> execute(command: T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        Completable.fromAction(command::doCommand)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(command) }, onError)

    /**
     * Runs a command whose results nobody waits for; a failure is only logged.
     */
    fun execute(command: Command): Disposable = execute(command, {}, { Timber.e(it, "Command failed") })
}
