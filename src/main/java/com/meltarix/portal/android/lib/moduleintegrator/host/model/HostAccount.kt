package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * An account of the host, as a module sees it.
 */
data class HostAccount(
    val uuid: String?,
    val loginName: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val brand: Int = -1,
    val optOutFlag: Int? = null,
    val hashedAccountId: String = "",
)
