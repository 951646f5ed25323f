/*
 * Shows a dialog where the user types an email address, looks that address up in a public PGP key
 * directory, and offers to import the single public key found. onCreateDialog builds the view and
 * keeps the text field and progress bar; the OK button calls onClick, which starts a
 * SearchKeyTask. The task downloads the key into a temporary file in the background, then on the
 * main thread either toasts the error or parses the file and opens PublicKeyImportDialogFragment,
 * and finally hides the progress bar and dismisses this dialog.
 */
package com.meltarix.portal.ui.pgp.keychain;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.android.pgp.openpgp.PGPKeyRingCollectionWrapper;
import com.meltarix.android.pgp.openpgp.PGPKeyRingWrapper;
import com.meltarix.android.pgp.trinity.TrinityPGPPublicDirectoryServiceController;
import com.meltarix.android.pgp.trinity.rest.PgpCommunicatorProvider;
import com.meltarix.android.pgp.view.dialogs.PublicKeyImportDialogFragment;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.RequestException;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.mail.dialog.AbstractDialogFragment;
import com.meltarix.portal.android.ui.ColoredSnackbar;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class PublicKeySearchDialogFragment extends AbstractDialogFragment
        implements DialogInterface.OnClickListener {
    @Inject
    Preferences preferences;
    @Inject
    PgpCommunicatorProvider pgpCommunicatorProvider;

    public static final String TAG = "PublicKeySearchDialogFragment";
    private static final String TMP_PUBLIC_KEY_FILE = "importedPublicKey";

    /**
     * Used to look up the Account for the directory request and, when the task finishes, passed on
     * to the import dialog.
     */
    private long accountId;
    private KeyManager keyManager;

    private EditText editText;
    private ProgressBar progressBar;

    public PublicKeySearchDialogFragment() {
        // Injection runs in the constructor, so preferences and pgpCommunicatorProvider are set
        // before any lifecycle callback reads them.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * accountId and keyManager are plain fields, not arguments, so they are lost if the fragment
     * is recreated by the system and come back as 0 and null; OK then searches nothing.
     */
    public static PublicKeySearchDialogFragment newInstance(long accountId, KeyManager keyManager) {
        PublicKeySearchDialogFragment f = new PublicKeySearchDialogFragment();
        f.accountId = accountId;
        f.keyManager = keyManager;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View layout = layoutInflater.inflate(R.layout.pgp_key_search, null);
        // Both views are kept in fields because onClick reads the entered address and shows the
        // progress bar after the dialog is built.
        editText = layout.findViewById(R.id.key_search_edittext);
        progressBar = layout.findViewById(R.id.key_search_progressbar);

        // Only OK gets this fragment as listener; Cancel has no listener and just closes the
        // dialog, which is why onClick ignores which button was pressed.
        builder.setView(layout)
                .setTitle("Search for key in the public directory")
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Timber.w("Activity is null. Probably activity which opened dialog is already terminated");
            return;
        }
        if (keyManager == null) {
            Timber.w("The dialog was recreated without its account and key manager");
            return;
        }
        // The account is resolved here on the main thread and handed to the task with the text as
        // typed; an empty address is not rejected and is still sent.
        progressBar.setVisibility(View.VISIBLE);
        String email = editText.getText().toString();
        final Account account = preferences.getAccount(accountId);
        new SearchKeyTask(account, activity, email, keyManager, progressBar).execute();
    }

    private class SearchKeyTask extends AsyncTask<Void, Void, File> {
        Account account;
        FragmentActivity activity;
        KeyManager keyManager;
        String email;
        ProgressBar progressBar;
        /**
         * Set only by doInBackground when the request or the file write fails; onPostExecute
         * checks it to choose the error path over the file.
         */
        Exception exception;

        SearchKeyTask(Account account, FragmentActivity activity, String email, KeyManager keyManager,
                      ProgressBar progressBar) {
            this.account = account;
            this.activity = activity;
            this.email = email;
            this.keyManager = keyManager;
            this.progressBar = progressBar;
        }

        @Override
        protected File doInBackground(Void... params) {
            InputStream inputStream = null;
            try {
                // The network communicator is chosen by the Account's id, while the directory
                // query passes keyManager's account id; only the second element of the returned
                // pair, the key stream, is used.
                final TrinityPGPPublicDirectoryServiceController pgpDirectoryServiceController = new TrinityPGPPublicDirectoryServiceController(
                        activity,
                        pgpCommunicatorProvider.getPgpDirectoryNetworkCommunicator(account.toAccountId())
                );
                inputStream = pgpDirectoryServiceController.getPublicKeyFromPublicDirectoryByEmail(email,
                        keyManager.getAccountId()).second;

                return saveStreamToTmpFile(inputStream);
            } catch (IOException | RequestException ex) {
                this.exception = ex;
            } finally {
                Io.closeQuietly(inputStream);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File tmpPublicKey) {
            if (exception != null) {
                final String message = exception.getMessage();
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                showKeyImportDialog(tmpPublicKey);
            }
            // These steps follow both branches, so the spinner is hidden and the dialog closed
            // whether the search succeeded or failed; getDialog may return null if the dialog is
            // already gone.
            progressBar.setVisibility(View.INVISIBLE);
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }

        }

        private void showKeyImportDialog(File tmpPublicKey) {
            // Requires the host activity to be a BaseActivity; the snackbar view may be null, in
            // which case each message below is skipped.
            View viewForSnackbar = ((BaseActivity) activity).getViewForSnackbar();
            try (InputStream inputStream = new FileInputStream(tmpPublicKey)) {
                final PGPKeyRingCollectionWrapper keyRingCollection = PGPKeyRingCollectionWrapper.read(inputStream);
                final List<PGPKeyRingWrapper> keyRings = keyRingCollection.getKeyRings();

                if (keyRings.isEmpty()) {
                    if (viewForSnackbar != null) {
                        ColoredSnackbar.make(viewForSnackbar, R.string.pgp_public_key_import_failed, Snackbar.LENGTH_LONG).show();
                    }
                } else if (keyRings.size() == 1 && "public".equals(keyRings.get(0).getMasterKey().getType())) {
                    PublicKeyImportDialogFragment.newInstance(accountId, keyRings.get(0))
                            .show(activity.getSupportFragmentManager(), "PublicKeyImportDialogFragment");
                } else {
                    if (viewForSnackbar != null) {
                        ColoredSnackbar.make(viewForSnackbar, R.string.pgp_key_import_only_one_key, Snackbar.LENGTH_LONG).show();
                    }
                }
            } catch (IOException e) {
                if (viewForSnackbar != null) {
                    ColoredSnackbar.make(viewForSnackbar, R.string.pgp_public_key_read_failed, Snackbar.LENGTH_LONG).show();
                }
                Timber.i(e, "Error while trying to read public key");
            } finally {
                // Runs on every path, including parse failures, so the downloaded key is removed
                // from the temp directory; a failed delete is only logged.
                final boolean deleted = tmpPublicKey.delete();
                Timber.v("delete file %s", deleted);
            }
        }

        /**
         * Creates the file in the default temp directory with the fixed prefix and the default
         * .tmp suffix, then copies the whole stream; an IOException from creating or copying
         * propagates to doInBackground, which records it.
         */
        private File saveStreamToTmpFile(InputStream inputStream) throws IOException {
            FileOutputStream outputStream = null;
            //only public key is imported
            File tmpFile = File.createTempFile(TMP_PUBLIC_KEY_FILE, null);
            try {
                outputStream = new FileOutputStream(tmpFile);
                IOUtils.copy(inputStream, outputStream);
            } finally {
                Io.closeQuietly(outputStream);
            }
            return tmpFile;
        }
    }

}
