/*
 * Shows a resource's link share as one text line. The resource comes from the intent. The share is
 * loaded on an io thread through the shares repository, and the text view is filled on the main
 * thread. The subscription is kept so that onDestroy can dispose it, and a late result then never
 * touches a finished screen.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The settings of a resource's link share: its address, whether others may write, its PIN and
 * expiry.
 */
class ShareDetailActivity : AppCompatActivity() {

    /**
     * Held only so that onDestroy can dispose it.
     */
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val resource = intent.getParcelableExtra<Resource>(KEY_RESOURCE)!!
        title = resource.name
        val details = TextView(this)
        setContentView(details)
        val component = ComponentProvider.getApplicationComponent()
        // getShare returns null for an unshared resource, and the !! turns that into an error. So
        // an unshared resource shows the failure text, just as network and account errors do.
        request = Single.fromCallable { component.sharesRepository.getShare(resource)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ share ->
                val expiration = if (share.expiration == -1L) getString(R.string.cloud_share_no_expiration)
                else component.shareLabelsProvider.getShareExpirationDateText(share.expiration)
                // Format arguments in order: share address, write mode, PIN state, and expiry
                // text, where -1 becomes the no-expiration label.
                details.text = getString(
                    R.string.cloud_share_details, component.shareUrlConstructor.constructShareUrl(share.shareHash),
                    getString(if (share.writable) R.string.cloud_share_writable else R.string.cloud_share_read_only),
                    getString(if (share.pinProtected) R.string.cloud_share_pin else R.string.cloud_share_no_pin), expiration,
                )
            }, { details.setText(R.string.cloud_quick_share_failed) })
    }

    override fun onDestroy() {
        // Disposing stops delivery, so neither callback runs after the activity is gone.
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val KEY_RESOURCE = "ShareDetailActivity.Resource"

        @JvmStatic
        fun startShareDetailActivityForResult(fragment: Fragment, resource: Resource, requestCode: Int) {
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(Intent(fragment.requireContext(), ShareDetailActivity::class.java).putExtra(KEY_RESOURCE, resource), requestCode)
        }
    }
}
