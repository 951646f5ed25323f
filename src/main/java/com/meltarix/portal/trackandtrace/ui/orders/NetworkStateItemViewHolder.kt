/*
 * Draws the footer row of the paged orders list from a NetworkState. create inflates the row and
 * wires the retry button to the caller's callback, then the list calls bindTo for each state it
 * reports. bindTo only switches which of the three views show, and the holder keeps no state
 * between binds.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.trackandtrace.paging.Status
import de.web.mobile.android.mail.R

/**
 * The last row of the orders list while orders load (a progress) or after their loading failed
 * (the error with a retry button).
 */
class NetworkStateItemViewHolder private constructor(view: View, retryCallback: () -> Unit) : RecyclerView.ViewHolder(view) {

    private val progress: ProgressBar = view.findViewById(R.id.networkStateProgress)
    private val error: TextView = view.findViewById(R.id.networkStateError)
    /**
     * The listener is set once, when the holder is built, so rebinding never adds listeners. A tap
     * runs whatever callback was passed to create.
     */
    private val retry: Button = view.findViewById<Button>(R.id.networkStateRetry).apply { setOnClickListener { retryCallback() } }

    /**
     * A null state, or a status that is neither RUNNING nor FAILED, hides all three views and
     * leaves an empty row. RUNNING shows only the progress, and FAILED shows the error and retry
     * together.
     */
    fun bindTo(networkState: NetworkState?) {
        val failed = networkState?.status == Status.FAILED
        progress.visibility = if (networkState?.status == Status.RUNNING) View.VISIBLE else View.GONE
        error.visibility = if (failed) View.VISIBLE else View.GONE
        retry.visibility = if (failed) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
         * is passed only so the layout's params resolve.
         */
        fun create(parent: ViewGroup, retryCallback: () -> Unit) =
            NetworkStateItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.network_state_item, parent, false), retryCallback)
    }
}
