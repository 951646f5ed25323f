package com.meltarix.portal

import android.app.Application
import androidx.work.Configuration
import com.meltarix.portal.android.onlinestorage.injection.OnlineStorageComponent
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider
import com.meltarix.portal.appmon.AppMonUncaughtExceptionHandler
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DaggerApplicationComponent
import com.meltarix.portal.injection.modules.ApplicationModule
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.util.logging.FileLogTree
import com.meltarix.portal.worker.DownloadConfigWorker
import com.meltarix.portal.worker.DownloadFAQConfigWorker
import com.meltarix.portal.worker.DownloadTrustedDialogConfigWorker
import timber.log.Timber

/**
 * The app's Application, named in the manifest: creates the app-wide component, sets up logging,
 * crash reporting and the feature modules, and fetches the remote config.
 */
open class MailApplication : Application(), Configuration.Provider {

    /**
     * WorkManager's configuration with default settings only.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    private var modulesManager: ModulesManager? = null

    /**
     * The host's tab modules, set up on first use.
     */
    fun getModulesManager(): ModulesManager = modulesManager ?: ModulesManager(this).also { modulesManager = it }

    /**
     * The device's advertising id. Play services, which give it, are not part of this build: as
     * their stand-in there is none.
     */
    open fun getAdvertisingId(): String? = null

    override fun onCreate() {
        super.onCreate()
        val component = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
        // The component providers are set first, since the steps below read the component.
        ComponentProvider.setApplicationComponent(component)
        OnlineStorageComponentProvider.setApplicationComponent(
            OnlineStorageComponent(this, MailHostApi(this, ModuleType.ONLINE_STORAGE), component.getOkHttpClient(), component.getMailAppMonProxy())
        )

        // Log output goes to files under the app's files directory.
        Timber.plant(FileLogTree(filesDir.path))
        AppMonUncaughtExceptionHandler.setup(component.getMailAppMonProxy())
        component.getGradleModuleInitializer().initialize()

        // The remote configs are requested at every process start.
        DownloadConfigWorker.Enqueuer(this).enqueueNow()
        DownloadFAQConfigWorker.Enqueuer(this).enqueueNow()
        DownloadTrustedDialogConfigWorker.Enqueuer(this).enqueueNow()
    }
}
