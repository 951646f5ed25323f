package com.meltarix.portal.android.lib.moduleintegrator.host.model

/**
 * An account of the host, as a module sees it.
 */
data class HostAccount(val uuid: String?)
