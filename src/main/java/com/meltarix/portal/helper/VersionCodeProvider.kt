/*
 * Reads the app's own version code from the package manager, returning 0 and logging an error when
 * the package lookup fails. Nothing is cached, so each call queries the package manager again.
 */
package com.meltarix.portal.helper

import android.content.Context
import android.content.pm.PackageManager
import timber.log.Timber

class VersionCodeProvider(
    private val context: Context
) {

    fun provideVersionCode(): Int {
        var versionCode = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            Timber.e(nameNotFoundException, "didn't find the package")
        }
        return versionCode
    }
}
