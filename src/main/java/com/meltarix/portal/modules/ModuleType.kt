package com.meltarix.portal.modules

/**
 * The host's modules, one a tab.
 */
enum class ModuleType {
    /**
     * One entry per tab; MailHostApi is built for one of these.
     */
    MAIL,
    NEWS_READER,
    ONLINE_STORAGE,
}
