package com.meltarix.portal

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * README's start command: runs the app under Robolectric the way Android starts it (MailApplication,
 * as TestMailApplication with the stand-in servers started first, then the launcher HostActivity,
 * then any activity that one starts), prints the texts of the visible views and writes the screen to target/screen.png. Its
 * name keeps it out of the test run. The debuggable build (-Dapp.debuggable=true) stays on
 * HostActivity, whose debug drawer the tester opens from its end edge.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // setup takes the activity through create, start and resume to a visible window, as a
        // launch does.
        var activity: Activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The flag comes from TestMailApplication, which sets it before the app is created.
        val debuggable = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (debuggable) {
            // Opened without animation, so the drawer is fully open when the screen is drawn.
            activity.findViewById<DrawerLayout>(R.id.hostDrawerLayout).openDrawer(GravityCompat.END, false)
        }
        // Follows each activity the current one started until one starts none. The debuggable
        // build skips this and stays on HostActivity.
        while (!debuggable) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            // The started intent is passed on so the next activity gets its extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        // Runs the work posted to the main thread, so the drawing shows the settled screen.
        ShadowLooper.idleMainLooper()
        val screen = activity.window.decorView

        println("Screen texts (${activity.javaClass.simpleName}):")
        printTexts(screen)

        // Relies on native graphics mode, without which the drawn bitmap stays blank.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        // Compose content has no TextViews, so its texts are read from the semantics tree.
        if (view is ViewRootForTest) printTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.children.forEach(::printTexts)
    }
}
