package com.meltarix.portal.modules

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi

/**
 * The app as the host of the module of [moduleType].
 */
class MailHostApi(val context: Context, val moduleType: ModuleType) : HostApi
