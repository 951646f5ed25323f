/*
 * Debug drawer panel whose buttons trigger background work on demand. Most buttons enqueue a
 * worker through its Enqueuer or Scheduler and show a short toast, one runs a config command
 * through the injected RxCommandExecutor, and one opens a separate debug activity. onCreateView
 * inflates the view and wires each button to a private start method. The context, executor and
 * command provider passed to the constructor are the only state these methods share.
 */
package com.meltarix.portal.debug;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.brand.BrandHelper;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.pcl.RequestPCLWorker;
import com.meltarix.portal.worker.DownloadFAQConfigWorker;
import com.meltarix.portal.worker.DownloadOnboardingWizardConfigWorker;
import com.meltarix.portal.worker.DownloadTrustedDialogConfigWorker;
import com.meltarix.portal.worker.LocalPCLWorker;
import com.meltarix.portal.worker.StorageQuotaLocalPclWorker;

import de.web.mobile.android.mail.R;

import io.palaima.debugdrawer.base.DebugModuleAdapter;

/**
 * Debug module for scheduling working events.
 */
public class JobsModule extends DebugModuleAdapter {

    private final Context context;
    private final RxCommandExecutor rxCommandExecutor;
    private final CocosCommandProvider cocosCommandProvider;

    /**
     * Constructor.
     *
     * @param context the context for building events.
     */
    public JobsModule(final Context context, final RxCommandExecutor rxCommandExecutor, CocosCommandProvider cocosCommandProvider) {
        this.context = context;
        this.rxCommandExecutor = rxCommandExecutor;
        this.cocosCommandProvider = cocosCommandProvider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated layout is returned for the drawer to place
        // instead of being added to container here.
        final View view = inflater.inflate(R.layout.debug_module_jobs, container, false);

        view.findViewById(R.id.start_pcl_job).setOnClickListener(v -> startPCLJob());
        view.findViewById(R.id.start_config_dl_job).setOnClickListener(v -> startConfigDownload());
        view.findViewById(R.id.start_onboarding_wizard_config_dl_job)
            .setOnClickListener(v -> startOnboardingWizardConfigDownload());
        view.findViewById(R.id.start_local_pcl_job).setOnClickListener(v -> startLocalPclJob());

        view.findViewById(R.id.start_smart_wizard_config).setOnClickListener(v -> startSmartInboxWizardConfig());
        view.findViewById(R.id.start_faq_config).setOnClickListener(v -> startFaqConfig());
        view.findViewById(R.id.start_trusted_dialog_config).setOnClickListener(
            v -> startTrustedDialogConfig());

        // The IAP facade button stays visible only for the GMX brand. For any other brand
        // it is GONE and takes no space in the layout.
        final int appBrand = BrandHelper.detectBrand(context.getPackageName());
        view.findViewById(R.id.start_iapfs_request).setOnClickListener(v -> startIAPFacadeRequest());
        view.findViewById(R.id.start_iapfs_request).setVisibility(appBrand == Brand.BRAND_DE_GMX ? View.VISIBLE : View.GONE);

        return view;
    }

    private void startIAPFacadeRequest() {
        // Passes the application context rather than the context given to the constructor.
        InAppPurchaseApi.INSTANCE.startIAPFacadeRequest(context.getApplicationContext());
    }

    private void startPCLJob() {
        RequestPCLWorker.Enqueuer job = new RequestPCLWorker.Enqueuer(context);
        job.enqueueNow();
        Toast.makeText(context, "PCL Job running right now...", Toast.LENGTH_SHORT).show();
    }

    private void startConfigDownload() {
        // doCommand runs inside the task handed to the executor rather than directly in the click
        // handler. The toast is shown after execute returns and does not report whether the
        // command succeeded.
        rxCommandExecutor.execute(() -> {
            cocosCommandProvider.getCocosConfigCommand().doCommand();
        });
        Toast.makeText(context, "Download config job running right now...", Toast.LENGTH_SHORT).show();
    }

    private void startOnboardingWizardConfigDownload() {
        DownloadOnboardingWizardConfigWorker.Enqueuer job = new DownloadOnboardingWizardConfigWorker.Enqueuer(context);
        job.enqueueNow();
        Toast.makeText(context, "Download onboarding wizard config job running right now...", Toast.LENGTH_SHORT)
            .show();
    }

    private void startLocalPclJob() {
        LocalPCLWorker.Enqueuer localPclEnqueuer = new LocalPCLWorker.Enqueuer(context);
        // Two separate jobs start here: the local PCL worker is enqueued, then the storage quota
        // worker is scheduled through its own Scheduler. A single toast covers both.
        localPclEnqueuer.enqueueNow();

        StorageQuotaLocalPclWorker.Scheduler storagePclScheduler = new StorageQuotaLocalPclWorker.Scheduler(context);
        storagePclScheduler.scheduleNow();

        Toast.makeText(context, "Local PCL jobs running right now...", Toast.LENGTH_SHORT).show();
    }

    private void startSmartInboxWizardConfig() {
        // Unlike the other buttons, this schedules no job and shows no toast; it only opens
        // DebugSmartInboxWizardConfigActivity.
        context.startActivity(new Intent(context, DebugSmartInboxWizardConfigActivity.class));
    }

    /**
     * This method is public, unlike the other start methods, so code holding this module can
     * trigger the FAQ config download without the button.
     */
    public void startFaqConfig() {
        DownloadFAQConfigWorker.Enqueuer job = new DownloadFAQConfigWorker.Enqueuer(context);
        job.enqueueNow();
        Toast.makeText(context, "Download FAQ config job running right now...", Toast.LENGTH_SHORT).show();
    }

    private void startTrustedDialogConfig() {
        // Here the toast is shown before the worker is enqueued, which is the reverse of the other
        // start methods.
        Toast.makeText(context, "Starting Trusted Dialog Config...", Toast.LENGTH_SHORT).show();
        DownloadTrustedDialogConfigWorker.Enqueuer enqueuer = new DownloadTrustedDialogConfigWorker.Enqueuer(context);
        enqueuer.enqueueNow();
    }
}
