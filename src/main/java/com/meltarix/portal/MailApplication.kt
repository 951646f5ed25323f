package com.meltarix.portal

import android.app.Application

/**
 * The app's Application, named in the manifest.
 */
class MailApplication : Application()
