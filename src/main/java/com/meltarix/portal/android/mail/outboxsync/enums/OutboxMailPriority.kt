package com.meltarix.portal.android.mail.outboxsync.enums

/**
 * An outbox mail's priority, as the mail header's value.
 */
enum class OutboxMailPriority(val priorityInt: Int) {
    /**
     * 1 is highest and 5 lowest. OutboxRepo reads any other stored value as NORMAL.
     */
    HIGH(1), NORMAL(3), LOW(5)
}
