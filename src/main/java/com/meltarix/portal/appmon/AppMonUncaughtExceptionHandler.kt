package com.meltarix.portal.appmon

import timber.log.Timber

/**
 * Exception handler installed to capture fatal exceptions and deliver an appmon event. After
 * the delivery process gets handed over to the default exception handler
 */
class AppMonUncaughtExceptionHandler(
    private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?,
    private val appMonProxy: MailAppMonProxy,
) : Thread.UncaughtExceptionHandler {

    companion object {

        /**
         * Ensure exception sending is set up.
         */
        @JvmStatic
        fun setup(appMonProxy: MailAppMonProxy): AppMonUncaughtExceptionHandler {
            // The previous handler is captured before replacing it so that uncaughtException can
            // chain to it afterwards.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            if (defaultHandler != null) {
                Timber.d("default UncaughtExceptionHandler class='${defaultHandler.javaClass.name}'")
            }

            val appMonExceptionHandler = AppMonUncaughtExceptionHandler(
                defaultExceptionHandler = defaultHandler,
                appMonProxy = appMonProxy
            )

            // Replaces the process-wide default handler; calling setup twice would chain this
            // handler to an earlier instance of itself.
            Thread.setDefaultUncaughtExceptionHandler(appMonExceptionHandler)
            return appMonExceptionHandler
        }
    }

    /**
     * Send the AppMon event when called by the thread handler.
     */
    override fun uncaughtException(
        thread: Thread,
        ex: Throwable,
    ) {
        // Reporting failures are swallowed so they never prevent the chained handler from running.
        try {
            Timber.e(ex, "Sending uncaught exception to AppMon")
            appMonProxy.sendEvent(AppMonEvents.UNCAUGHT_FATAL_EXCEPTION)
        } catch (e: Exception) {
            Timber.e(e, "Exception while trying to write to AppMon")
        }

        // chain to preexisting exception handler
        if (defaultExceptionHandler != null) {
            // The previous handler usually ends the process, so the AppMon event has to be sent
            // before this call.
            defaultExceptionHandler.uncaughtException(thread, ex)
        } else {
            // With no previous handler the exception is only logged; ThreadDeath is skipped
            // because it signals a deliberate thread stop.
            if (ex !is ThreadDeath) {
                Timber.e(ex, "Exception in thread: ${thread.name}")
            }
        }
    }
}
