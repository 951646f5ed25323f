/*
 * A dialog that cannot be cancelled, titled with the file name, with an indeterminate bar, tracks
 * one download. The request data travels in the fragment arguments, so it survives recreation. The
 * fragment listens on the default EventBus only between onStart and onStop. Results are sticky, so
 * a result posted while the dialog was stopped is delivered when it registers again. The file path
 * is the key that matches a result to this dialog.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.service.DownloadService;
import com.meltarix.portal.android.onlinestorage.utils.FileMode;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows that a file downloads until DownloadService tells that it is done; then it posts
 * {@link DownloadFinishedEvent}, or shows that the download failed.
 */
public class DownloadProgressDialogFragment extends DialogFragment {

    private static final String KEY_NAME = "name";
    private static final String KEY_FILE = "file";
    private static final String KEY_RESOURCE = "resource";
    private static final String KEY_COMPONENT_NAME = "componentName";
    private static final String KEY_FILE_MODE = "fileMode";

    /**
     * The file is kept as its path string, which onEvent compares exactly with the result's file
     * path. A null componentName is stored and later handed on as null.
     */
    public static DownloadProgressDialogFragment newInstance(String name, File file, Resource resource,
                                                             @Nullable ComponentName componentName, FileMode fileMode) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_NAME, name);
        arguments.putString(KEY_FILE, file.getPath());
        arguments.putParcelable(KEY_RESOURCE, resource);
        arguments.putParcelable(KEY_COMPONENT_NAME, componentName);
        arguments.putSerializable(KEY_FILE_MODE, fileMode);
        DownloadProgressDialogFragment fragment = new DownloadProgressDialogFragment();
        fragment.setArguments(arguments);
        // Because it cannot be cancelled, neither back nor a touch outside closes it. Only a
        // matching result does.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(KEY_NAME))
                .setView(progressBar)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky DownloadResult already posted, so a download that
        // finished while the dialog was stopped is handled on return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadService.DownloadResult result) {
        Bundle arguments = requireArguments();
        // Results for other files are ignored and stay sticky, so the dialogs they belong to can
        // still pick them up.
        if (!result.getFile().getPath().equals(arguments.getString(KEY_FILE))) {
            return;
        }
        // The result is removed before dismissing, so the same result is not delivered again on a
        // later register.
        EventBus.getDefault().removeStickyEvent(result);
        // dismissAllowingStateLoss avoids the exception that dismiss() throws once the fragment's
        // state has been saved.
        dismissAllowingStateLoss();
        // A null error type means success. Any error type shows a toast instead, and no event is
        // posted.
        if (result.getErrorType() == null) {
            EventBus.getDefault().post(new DownloadFinishedEvent(arguments.getParcelable(KEY_RESOURCE),
                    (FileMode) arguments.getSerializable(KEY_FILE_MODE), arguments.getParcelable(KEY_COMPONENT_NAME)));
        } else {
            Toast.makeText(requireContext(), R.string.cloud_error_can_not_download, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The file of the resource is downloaded, to be used as the file mode says.
     */
    public static class DownloadFinishedEvent {
        private final Resource resource;
        private final FileMode fileMode;
        private final ComponentName componentName;

        public DownloadFinishedEvent(Resource resource, FileMode fileMode, ComponentName componentName) {
            this.resource = resource;
            this.fileMode = fileMode;
            this.componentName = componentName;
        }

        public Resource getResource() {
            return resource;
        }

        public FileMode getFileMode() {
            return fileMode;
        }

        public ComponentName getComponentName() {
            return componentName;
        }
    }
}
