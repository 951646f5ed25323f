/*
 * Measures the display's size in pixels and its density in dots per inch, stores both in the app's
 * default shared preferences, and reads them back later. calculateDeviceInfo must run before the
 * getters return real values; until then they return zero. Each measurement is skipped when its
 * keys are already stored, so the values from the first run stay in place across later calls and
 * app launches.
 */
package com.meltarix.portal.helper

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.WindowManager
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import kotlin.Pair

class DeviceInfoHelper(context: Context) {
    private var sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        private const val KEY_SCREEN_DENSITY = "device_info:screen_density"
        private const val KEY_SCREEN_SIZE_WIDTH = "device_info:screen_size_width"
        private const val KEY_SCREEN_SIZE_HEIGHT = "device_info:screen_size_height"
    }

    fun calculateDeviceInfo(activity: Activity) {
        calculateAndSaveScreenSize(activity)
        calculateAndSaveScreenDensity(activity)
    }

    private fun calculateAndSaveScreenSize(context: Context) {
        // Skips only when both keys exist; if just one is stored, width and height are both
        // measured and written again.
        if (sp.contains(KEY_SCREEN_SIZE_WIDTH) && sp.contains(KEY_SCREEN_SIZE_HEIGHT)) return
        val screenSizePoint = getScreenSize(context)
        sp.edit {
            putInt(KEY_SCREEN_SIZE_WIDTH, screenSizePoint.x)
            putInt(KEY_SCREEN_SIZE_HEIGHT, screenSizePoint.y)
        }
    }

    private fun calculateAndSaveScreenDensity(context: Context) {
        if (sp.contains(KEY_SCREEN_DENSITY)) return

        val screenDensity = getScreenDensity(context)
        sp.edit { putFloat(KEY_SCREEN_DENSITY, screenDensity) }
    }

    /**
     * Each part falls back to 0 when calculateDeviceInfo has not stored it yet.
     */
    fun getSavedScreenSize(): Pair<Int, Int> {
        return Pair(
                sp.getInt(KEY_SCREEN_SIZE_WIDTH, 0),
                sp.getInt(KEY_SCREEN_SIZE_HEIGHT, 0)
        )
    }

    fun getSavedScreenDensity(): Float {
        return sp.getFloat(KEY_SCREEN_DENSITY, 0.0f)
    }

    private fun getScreenDensity(context: Context): Float {
        // Scales the density factor by the 160 dpi baseline, so a factor of 2.0 gives 320f.
        return context.resources.displayMetrics.density * 160f
    }

    private fun getScreenSize(context: Context): Point {
        val point = Point()
        val windowService = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowService.defaultDisplay.getSize(point)
        return point
    }
}
