package com.meltarix.portal.android.mail.outboxsync

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.mail.outboxsync.database.OutboxDatabase
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.android.mail.outboxsync.operation.OutboxSyncOperationProvider

/**
 * Outbox module entry point. init must run before [outboxSyncComponent] is read.
 */
object OutboxSyncModule {

    /**
     * Set by init; reading it earlier throws. A second init replaces the component with a new one.
     */
    lateinit var outboxSyncComponent: OutboxSyncComponent
        private set

    @JvmStatic
    fun init(context: Context, outboxSyncModuleAdapter: OutboxSyncModuleAdapter) {
        // The application context keeps the component from holding a short-lived one.
        outboxSyncComponent = OutboxSyncComponent(context.applicationContext, outboxSyncModuleAdapter)
    }
}

/**
 * What the outbox module hands out: the outbox's repository on its own store, its sent-mail event
 * dispatcher and its sync operations.
 */
class OutboxSyncComponent internal constructor(context: Context, val outboxSyncModuleAdapter: OutboxSyncModuleAdapter) {

    /**
     * One store per component. Room opens outbox.db only on the first query.
     */
    val outboxRepo = OutboxRepo(Room.databaseBuilder(context, OutboxDatabase::class.java, "outbox.db").build())

    val mailSentEventDispatcher = MailSentEventDispatcher()

    val outboxSyncOperationProvider = OutboxSyncOperationProvider()
}
