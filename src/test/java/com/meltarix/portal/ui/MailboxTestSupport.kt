package com.meltarix.portal.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.StubReader
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowLooper

/**
 * Puts [user]'s mailbox into the mail stand-in (inbox, sent, Work; the newsletter, orders,
 * general and social-media categories; three inbox mails of 1970, the newest read, the middle one
 * from a trusted sender with an image and schema.org markup, unless [newestRead] is false), for
 * the app to sync once [user] signed in.
 */
fun putMailbox(user: String, newestRead: Boolean = true) {
    val folders = listOf("INBOX" to "Posteingang", "SENT" to "Gesendet", "Work" to "Work")
        .map { (id, name) -> JSONObject().put("id", id).put("name", name).put("type", if (id == "Work") "DEFAULT" else id) }
    // Each category's id doubles as its name, and its type is the category kind.
    val categories = listOf("news" to "newsletter", "orders" to "shopping", "general" to "general", "social" to "social")
        .map { (id, type) -> JSONObject().put("id", id).put("name", id).put("type", type) }
    // Mails m1 to m3 are dated 1000, 2000 and 3000 ms after the epoch, so m3 is newest; all three
    // sit in INBOX and in the news category.
    val mails = (1..3).map { index ->
        JSONObject().put("mailURI", "m$index").put("body", "<p>$index</p>")
            .put("mailHeader", JSONObject().put("from", "Sender $index <s$index@example.com>").put("to", JSONArray(listOf("b@web.de"))).put("subject", "Mail $index").put("date", 1000L * index))
            .put("attribute", JSONObject().put("folderIdentifier", "INBOX").put("internalDate", 1000L * index).put("read", index == 3 && newestRead).put("virtualFolderIdentifiers", JSONArray(listOf("news"))))
            .apply {
                // Only mail 2 carries the trusted-sender, image and schema.org markers.
                if (index == 2) {
                    put("security", JSONObject().put("senderTrusted", true).put("logoId", "logo2").put("checkId", "check2"))
                    put("trustedDialogImages", JSONArray(listOf("https://image"))).put("schemaOrg", true)
                }
            }
    }
    val mailbox = JSONObject().put("folders", JSONArray(folders)).put("virtualFolders", JSONArray(categories)).put("mails", JSONArray(mails))
    assertEquals(204, StubReader.post("/mailrest/_set/$user", mailbox.toString()))
}

/**
 * Drags [row] across [list], as a finger does, and lets the swipe's animation end.
 */
fun swipe(list: RecyclerView, row: View) {
    // Every event shares this one down and event time.
    val time = SystemClock.uptimeMillis()
    // Each event's y is the row's vertical middle, so the whole drag stays on that row.
    val touch = { action: Int, x: Int -> list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x.toFloat(), row.top + row.height / 2f, 0)) }
    // The drag starts at x = 5 and moves in 10 px steps up to the list's width; a 400 px list gets
    // 40 moves.
    touch(MotionEvent.ACTION_DOWN, 5)
    (10..list.width step 10).forEach { touch(MotionEvent.ACTION_MOVE, it) }
    touch(MotionEvent.ACTION_UP, list.width)
    // This runs 10 × 100 ms, one second of looper time, for the swipe's animation to end.
    repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
}
