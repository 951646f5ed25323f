package com.meltarix.portal.android.mail.trackandtrace.paging

enum class Status { RUNNING, SUCCESS, FAILED }

/**
 * The state of a request of the orders list; [throwable] tells why it failed.
 */
data class NetworkState private constructor(val status: Status, val throwable: Throwable? = null) {

    /**
     * The constructor is private, so every state comes from LOADED, LOADING or error().
     */
    companion object {
        @JvmField
        val LOADED = NetworkState(Status.SUCCESS)

        @JvmField
        val LOADING = NetworkState(Status.RUNNING)

        @JvmStatic
        fun error(throwable: Throwable?) = NetworkState(Status.FAILED, throwable)
    }
}
