/*
 * Returns the running device's Android API level, read from Build.VERSION.SDK_INT.
 */
package com.meltarix.portal.util

import android.os.Build

class BuildVersionProvider {

    fun provideBuildVersion(): Int = Build.VERSION.SDK_INT
}
