/*
 * init creates one operation enqueuer and passes that same instance to DraftSyncComponent. The
 * component opens the drafts.db Room database and builds DraftRepo on its two DAOs, file storage,
 * converter, size calculator, the enqueuer and the app's adapter.
 */
package com.meltarix.portal.android.mail.draftsync

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.mail.draftsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.draftsync.dao.DraftDatabase
import com.meltarix.portal.android.mail.draftsync.file.DraftStorageHandler
import com.meltarix.portal.android.mail.draftsync.helper.DraftSizeCalculator
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer
import com.meltarix.portal.android.mail.draftsync.rest.DraftNetworkExecutor

/**
 * Draft sync module entry point. init must run before its members are read.
 */
object DraftSyncModule {

    /**
     * Reading before init throws UninitializedPropertyAccessException.
     */
    lateinit var draftSyncComponent: DraftSyncComponent
        private set

    lateinit var draftSyncOperationEnqueuer: DraftOperationEnqueuer
        private set

    @JvmStatic
    fun init(context: Context, draftSyncModuleAdapter: DraftSyncModuleAdapter) {
        // The enqueuer is built first because the component's DraftRepo takes it; both get the
        // application context.
        draftSyncOperationEnqueuer = DraftOperationEnqueuer(context.applicationContext)
        draftSyncComponent = DraftSyncComponent(context.applicationContext, draftSyncModuleAdapter, draftSyncOperationEnqueuer)
    }
}

/**
 * What the draft sync module hands out: the drafts' repository on their own store.
 */
class DraftSyncComponent internal constructor(context: Context, adapter: DraftSyncModuleAdapter, enqueuer: DraftOperationEnqueuer) {

    /**
     * build() doesn't open the file; Room opens it on first access. Each init builds a new
     * database instance.
     */
    private val database = Room.databaseBuilder(context, DraftDatabase::class.java, "drafts.db").build()

    val draftRepo = DraftRepo(
        DraftNetworkExecutor(context, adapter),
        database.draftDao(),
        database.draftAttachmentDao(),
        DraftStorageHandler(context),
        RepresentationConverter(),
        enqueuer,
        adapter,
        DraftSizeCalculator(context, adapter),
    )
}
