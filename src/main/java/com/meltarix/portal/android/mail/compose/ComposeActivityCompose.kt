/*
 * onCreate wires the recipient field, starts collecting account ids in the lifecycle scope and
 * seeds a mailto address. addSuggestionRetriever sets the sender address, installs the suggestion
 * adapter and saves the account's groups; until it has run, typed text is ignored. Picked
 * suggestions, typed text and the mailto address all pass through addRecipient. addRecipient keeps
 * the recipients list and the chip group in step, with each chip tagged by its entry's
 * destination.
 */
package com.meltarix.portal.android.mail.compose

import android.graphics.drawable.VectorDrawable
import android.net.MailTo
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Filter
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.meltarix.portal.android.chips.DrawableHelper
import com.meltarix.portal.android.chips.RecipientEntry
import com.meltarix.portal.android.chips.SuggestionsDataStore
import com.meltarix.portal.android.chips.SuggestionsHelper
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.compose.helper.SuggestionRetrieverImpl
import com.meltarix.portal.ui.BaseActivity
import de.web.mobile.android.mail.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The compose screen: its recipient field suggests the account's contacts and groups and shows the
 * chosen recipients as chips. A mailto: link that opens it gives its address as the first one.
 */
class ComposeActivityCompose : BaseActivity() {

    /**
     * The view model's account id comes from the EXTRA_ACCOUNT_ID extra, or ACCOUNT_ID_INVALID
     * when the intent has none; viewModels keeps one instance across configuration changes, so the
     * initializer runs only when none exists yet.
     */
    internal val viewModel: ComposeViewModelCompose by viewModels {
        viewModelFactory {
            initializer { ComposeViewModelCompose(MailData(intent.getLongExtra(EXTRA_ACCOUNT_ID, AccountManager.ACCOUNT_ID_INVALID))) }
        }
    }

    /**
     * The chosen recipients, matching the chips in recipientChips.
     */
    private val recipients = mutableListOf<RecipientEntry>()
    private lateinit var suggestionsDataStore: SuggestionsDataStore
    /**
     * Set only by addSuggestionRetriever; addTypedRecipient checks isInitialized because text can
     * be typed before any account is known.
     */
    private lateinit var senderEmail: String
    private lateinit var recipientField: AutoCompleteTextView
    private lateinit var recipientChips: ChipGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose)
        suggestionsDataStore = SuggestionsDataStore(applicationContext)
        recipientChips = findViewById(R.id.compose_recipient_chips)
        recipientField = findViewById(R.id.compose_recipient_field)
        // A picked dropdown row is the adapter's RecipientEntry at that position.
        recipientField.setOnItemClickListener { _, _, position, _ ->
            addRecipient(recipientField.adapter.getItem(position) as RecipientEntry)
        }
        // Only the Done action is consumed (true) and turns the typed text into a recipient; other
        // actions keep their default handling.
        recipientField.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) addTypedRecipient() }
        }
        // The collection is cancelled with the lifecycle scope when the activity is destroyed.
        lifecycleScope.launch { collectAccountIds() }
        // A blank or absent to part adds nothing; otherwise the address is used as both display
        // name and destination.
        if (MailTo.isMailTo(intent.dataString)) {
            MailTo.parse(intent.dataString).to?.takeIf { it.isNotBlank() }
                ?.let { addRecipient(RecipientEntry.constructGeneratedEntry(it, it, true, false, false, false)) }
        }
    }

    /**
     * Suggests the recipients of the account [accountId] and keeps its groups to recognise them
     * when typed.
     */
    suspend fun addSuggestionRetriever(accountId: Long) {
        // Each call makes a new retriever and adapter, replacing the suggestions of any earlier
        // account.
        val retriever = SuggestionRetrieverImpl(accountId)
        senderEmail = AccountModule.accountManager.getAccount(accountId).email
        recipientField.setAdapter(SuggestionAdapter(retriever))
        // saveAllGroups and the later findGroupName in addTypedRecipient both work on
        // suggestionsDataStore with senderEmail.
        saveAllGroups(retriever, suggestionsDataStore, senderEmail)
    }

    /**
     * A typed group name becomes that group's chip, any other text an address chip.
     */
    private fun addTypedRecipient() {
        // Surrounding spaces are dropped; empty text, or no account yet, adds nothing.
        val text = recipientField.text.toString().trim()
        if (text.isEmpty() || !::senderEmail.isInitialized) return
        val groupName = SuggestionsHelper.findGroupName(suggestionsDataStore, text, senderEmail)
        // With a matching group name the chip shows that name and is marked as a group; otherwise
        // the text serves as display name and destination.
        addRecipient(RecipientEntry.constructGeneratedEntry(groupName ?: text, groupName ?: text, true, false, false, groupName != null))
    }

    private fun addRecipient(entry: RecipientEntry) {
        // The field is cleared first so the typed or picked text doesn't remain next to its new
        // chip.
        recipientField.setText("")
        // A false result removes the chip already tagged with this destination before the new chip
        // is added.
        if (!SuggestionsHelper.addOrReplaceEntry(recipients, entry)) {
            recipientChips.removeView(recipientChips.findViewWithTag<Chip>(entry.destination))
        }
        recipientChips.addView(Chip(this).apply {
            // The tag is what findViewWithTag in addRecipient looks up.
            tag = entry.destination
            text = entry.displayName
            if (entry.isGroup) {
                // The group icon is expected to inflate as a VectorDrawable; DrawableHelper turns
                // it into a bitmap drawable for the chip icon.
                val groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_recipient_group) as VectorDrawable
                chipIcon = DrawableHelper.convertVectorDrawableToBitmapDrawable(context, groupIcon)
            }
        })
    }

    /**
     * The suggestions for the typed text, asked in the filter's background thread.
     */
    private inner class SuggestionAdapter(private val retriever: SuggestionRetrieverImpl) :
        ArrayAdapter<RecipientEntry>(this, android.R.layout.simple_dropdown_item_1line) {

        /**
         * performFiltering runs on the filter's worker thread, so runBlocking waits for the
         * suggestion call there rather than on the UI thread.
         */
        override fun getFilter() = object : Filter() {
            override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
                // A null constraint gives an empty list.
                val entries = constraint?.let {
                    runBlocking { SuggestionsHelper.convertSuggestionsToRecipientEntries(retriever.retrieveSuggestions(it.toString())) }
                }.orEmpty()
                values = entries
                count = entries.size
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Clearing then adding replaces the previous suggestions with the new ones on the
                // UI thread.
                clear()
                addAll(results.values as List<RecipientEntry>)
            }
        }
    }

    companion object {
        /**
         * Intent extra key read by the view model factory.
         */
        const val EXTRA_ACCOUNT_ID = "accountId"
    }
}
