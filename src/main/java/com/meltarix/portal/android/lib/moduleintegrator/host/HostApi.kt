package com.meltarix.portal.android.lib.moduleintegrator.host

/**
 * The host as a module sees it.
 */
interface HostApi
