package com.meltarix.portal.gradlemoduleadapter

import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter

/**
 * The app's side of the netID module.
 */
class NetIdModuleAdapterImpl : NetIdModuleAdapter
