/*
 * Asks the user to confirm importing one key ring into an account's key files. newInstance stores
 * the account id and the ring's encoded bytes in the fragment arguments, so the dialog can be
 * rebuilt from them. onCreateDialog parses the bytes back and shows the master key's user ids
 * followed by its fingerprint. The positive button writes the ring through
 * KeyManager.importKeyRing and then shows a toast.
 */
package com.meltarix.android.pgp.view.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.openpgp.PGPKeyRingCollectionWrapper
import com.meltarix.android.pgp.openpgp.PGPKeyRingWrapper
import de.web.mobile.android.mail.R

/**
 * Shows a key ring's user ids and fingerprint and imports it into the account's key rings.
 */
class PublicKeyImportDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        // single() throws unless the bytes hold exactly one ring; newInstance encodes exactly one.
        val keyRing = PGPKeyRingCollectionWrapper.read(arguments.getByteArray(KEY_RING)!!.inputStream()).keyRings.single()
        val masterKey = keyRing.masterKey
        return MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.pgp_public_key_import_title)
            .setMessage((masterKey.userIds + masterKey.fingerprint).joinToString("\n"))
            .setPositiveButton(R.string.pgp_public_key_import) { _, _ ->
                KeyManager(requireContext(), arguments.getLong(ACCOUNT_ID)).importKeyRing(keyRing)
                Toast.makeText(requireContext(), R.string.pgp_public_key_imported, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ACCOUNT_ID = "accountId"
        private const val KEY_RING = "keyRing"

        @JvmStatic
        fun newInstance(accountId: Long, keyRing: PGPKeyRingWrapper) = PublicKeyImportDialogFragment().apply {
            // The ring goes into the Bundle as its encoded bytes, which read() in onCreateDialog
            // turns back into a wrapper.
            arguments = bundleOf(ACCOUNT_ID to accountId, KEY_RING to keyRing.keyRing.encoded)
        }
    }
}
