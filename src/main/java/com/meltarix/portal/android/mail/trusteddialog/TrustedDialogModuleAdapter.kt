package com.meltarix.portal.android.mail.trusteddialog

/**
 * What the trusted dialog module asks of the app.
 */
interface TrustedDialogModuleAdapter
