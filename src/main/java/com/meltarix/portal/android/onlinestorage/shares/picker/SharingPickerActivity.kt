/*
 * Hosts the sharing picker dialog. start() puts the account and resource in the intent, and
 * onCreate turns them into the dialog fragment. The end of the enter animation is forwarded to
 * that fragment, which is found by the tag it was shown with.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Hosts the sharing picker; it ends with the picker.
 */
class SharingPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // dialog, so showing it again would stack a second copy.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            SharingPickerDialogFragment.newInstance(intent.getParcelableExtra(KEY_ACCOUNT_ID)!!, intent.getParcelableExtra(KEY_RESOURCE)!!)
                .show(supportFragmentManager, TAG)
        }
    }

    /**
     * If no fragment has the tag, or it doesn't implement the listener, nothing happens.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        (supportFragmentManager.findFragmentByTag(TAG) as? OnEnterAnimationCompleteListener)?.onEnterAnimationCompleted()
    }

    companion object {
        private const val TAG = "SharingPickerDialogFragment"
        private const val KEY_ACCOUNT_ID = "SharingPickerActivity.AccountId"
        private const val KEY_RESOURCE = "SharingPickerActivity.Resource"

        @JvmStatic
        fun start(context: Context, accountId: AccountId, resource: Resource) {
            context.startActivity(
                Intent(context, SharingPickerActivity::class.java).putExtra(KEY_ACCOUNT_ID, accountId).putExtra(KEY_RESOURCE, resource)
            )
        }
    }
}
