/*
 * The states a loading view can be in: in progress, finished, failed with its exception, or empty.
 */
package com.meltarix.portal.android.onlinestorage.search

sealed class LoadingState {
    data class LOADING(val isPreviewJustLoaded: Boolean = false) : LoadingState()
    data class DONE(val isInitialLoadAfterPreview: Boolean = false) : LoadingState()
    data class Error(val exception: Throwable) : LoadingState()
    object EMPTY : LoadingState()
}
