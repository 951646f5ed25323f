/*
 * Exercises the compose activity: which account's address-book groups it saves into the
 * suggestions store, how a mailto: link's address becomes the first recipient chip, and how picked
 * suggestions, typed group names and typed addresses turn into chips. Address books are seeded on
 * the stub server before sign-in, and because the compose screen stores them asynchronously each
 * test waits with idleUntil before reading the store. Users differ per test since the store keeps
 * data across tests.
 */
package com.meltarix.portal.compose

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.chips.SuggestionsDataStore
import com.meltarix.portal.android.chips.SuggestionsHelper
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.compose.ComposeActivityCompose
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import de.web.mobile.android.mail.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ComposeTest {

    private val app = RuntimeEnvironment.getApplication()
    private val store = SuggestionsDataStore(app)

    /**
     * Signs [user] in with an address book of [contacts] and [groups]. The suggestions store outlives
     * a test, so each test has users of its own.
     */
    private fun signInWith(user: String, contacts: List<String>, groups: List<String>): AccountId {
        val addressBook = JSONObject().put("contacts", JSONArray(contacts)).put("groups", JSONArray(groups))
        // Posted before signIn so the address book is on the stub when the new account first loads
        // it.
        StubReader.post("/suggestions/_set/$user", addressBook.toString())
        return signIn(app, user)
    }

    private fun email(accountId: AccountId) = AccountModule.accountManager.getAccount(accountId).email

    /**
     * Builds the activity up to resumed with an explicit account id extra, and returns the
     * instance.
     */
    private fun compose(accountId: Long) =
        Robolectric.buildActivity(ComposeActivityCompose::class.java, Intent(app, ComposeActivityCompose::class.java).putExtra(ComposeActivityCompose.EXTRA_ACCOUNT_ID, accountId)).setup().get()

    @Test
    fun composeSavesTheGroupsOfItsAccountOrOfTheDefaultOne() {
        val first = signInWith("composer", emptyList(), listOf("Team"))
        val second = signInWith("composer2", emptyList(), listOf("Family"))
        compose(second.id)
        // Lookup is case-insensitive: "FAMILY" finds the stored "Family"; composing for the second
        // account leaves the first account's "Team" unsaved.
        idleUntil { SuggestionsHelper.findGroupName(store, "FAMILY", email(second)) != null }
        assertEquals("Family", SuggestionsHelper.findGroupName(store, "FAMILY", email(second)))
        assertNull(SuggestionsHelper.findGroupName(store, "team", email(first)))

        // With the unified account id the test expects the groups of the first signed-in account,
        // here the default one, to be saved.
        compose(AccountManager.UNIFIED_ACCOUNT_ID)
        idleUntil { SuggestionsHelper.findGroupName(store, "team", email(first)) != null }
        assertEquals("Team", SuggestionsHelper.findGroupName(store, "team", email(first)))
    }

    /**
     * The compose screen as another app's mailto: [link] opens it.
     */
    private fun composeMailTo(link: String): ComposeActivityCompose {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(link))
        // Resolving through the package manager checks that a mailto SENDTO intent reaches this
        // activity; the !! fails the test if nothing handles it.
        val resolved = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return Robolectric.buildActivity(ComposeActivityCompose::class.java, intent.setClassName(resolved.packageName, resolved.name)).setup().get()
    }

    /**
     * Chip labels in child order, which is the order the chips were added.
     */
    private fun chipTexts(activity: ComposeActivityCompose) =
        activity.findViewById<ChipGroup>(R.id.compose_recipient_chips).let { chips -> (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() } }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMailtoLinksAddressSuggestionsAndTypedGroupsBecomeRecipientChips() {
        val accountId = signInWith("chooser", listOf("\"Ann Lee\" <ann@example.com>", "\"Tom\" <tom@example.com>"), listOf("Team"))
        // A bare mailto: link without an address yields no chips.
        assertEquals(emptyList<String>(), chipTexts(composeMailTo("mailto:")))
        val activity = composeMailTo("mailto:someone@example.org")
        idleUntil { SuggestionsHelper.findGroupName(store, "team", email(accountId)) != null }
        val field = activity.findViewById<AutoCompleteTextView>(R.id.compose_recipient_field)
        // Drops the mailto chip at index 0, so later assertions cover only chips added by typing.
        fun chipTexts() = chipTexts(activity).drop(1)
        assertEquals(listOf("someone@example.org"), chipTexts(activity))

        field.requestFocus()
        field.setText("ann")
        // Filtering runs asynchronously; "ann" matches only the Ann Lee contact, not Tom.
        idleUntil { field.adapter.count == 1 }
        assertEquals("Ann Lee <ann@example.com>", field.adapter.getItem(0).toString())
        // Simulates picking the first suggestion; the chip shows the display name, not the
        // address.
        field.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(listOf("Ann Lee"), chipTexts())

        // The typed name differs in case from the stored group, yet the chip shows the stored
        // spelling "Team".
        field.setText("TEAM")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("Ann Lee", "Team"), chipTexts())
        // Index 2 counts the mailto chip, Ann Lee, then Team; NATIVE graphics mode gives real
        // bitmap pixels, so a non-transparent centre pixel shows an icon was drawn.
        val groupIcon = (activity.findViewById<ChipGroup>(R.id.compose_recipient_chips).getChildAt(2) as Chip).chipIcon
        assertTrue(groupIcon is BitmapDrawable && groupIcon.bitmap.getPixel(groupIcon.bitmap.width / 2, groupIcon.bitmap.height / 2) != 0)

        // Typing Ann's address again is expected to drop the Ann Lee chip and add a chip with the
        // bare address at the end.
        field.setText("ann@example.com")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("Team", "ann@example.com"), chipTexts())
    }
}
