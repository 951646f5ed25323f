package com.meltarix.portal.mail.maillist

/**
 * What the mail list module asks of the app's remote configuration.
 */
interface CoCosConfigModuleAdapter
