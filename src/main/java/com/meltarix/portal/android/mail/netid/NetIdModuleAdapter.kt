package com.meltarix.portal.android.mail.netid

/**
 * What the netID module asks of the app.
 */
interface NetIdModuleAdapter
