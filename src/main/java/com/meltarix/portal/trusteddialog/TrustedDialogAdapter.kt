package com.meltarix.portal.trusteddialog

import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModuleAdapter

/**
 * The app's side of the trusted dialog module.
 */
class TrustedDialogAdapter : TrustedDialogModuleAdapter
