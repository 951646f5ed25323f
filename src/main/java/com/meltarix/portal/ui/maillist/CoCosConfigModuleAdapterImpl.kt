package com.meltarix.portal.ui.maillist

import com.meltarix.portal.mail.maillist.CoCosConfigModuleAdapter

/**
 * The app's remote configuration as the mail list module reads it.
 */
class CoCosConfigModuleAdapterImpl : CoCosConfigModuleAdapter
