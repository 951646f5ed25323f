/*
 * Copies remote feature flags from the config document into SharedPreferences and exposes each one
 * as a boolean read back on demand, false when the key was never written. persistConfiguration is
 * the only writer: a null features section changes nothing, so earlier values stay in force. Smart
 * folder API is handled first: when the stored flag is off and the incoming one is on, it is saved
 * and applied on its own before folder listing is started for every account, and the main batch
 * then writes it again. Traffic control state is reset through the wrapper whenever the incoming
 * traffic control flag is false.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.core.restmail.sync.SmartFolderServiceSwitcher

import dagger.Lazy
import dagger.Reusable

import timber.log.Timber

@Reusable
class FeaturesConfigBlock(
    val preferences: Lazy<SharedPreferences>,
    private val smartFolderServiceSwitcher: SmartFolderServiceSwitcher,
    private val trafficControlPreferencesWrapper: TrafficControlPreferencesWrapper
) : ConfigBlock<ConfigDocument> {

    /**
     * Reads the stored smart folder flag before anything is overwritten, so the off-to-on check
     * compares old against new.
     */
    override fun persistConfiguration(configDocument: ConfigDocument) {
        val features = configDocument.features
        if (features != null) {

            // The switcher runs only on the off-to-on change, not on every refresh while the flag
            // stays on; an on-to-off change just writes false below without any switcher call.
            if (!isSmartFolderApiEnabled() && features.smartFolderApi) {
                val smartFolderApiEditor = preferences.get().edit()
                smartFolderApiEditor.putBoolean(
                    FEATURE_SMART_FOLDER_API,
                    true
                )
                // Applied in a separate editor before the switcher call, so the in-memory
                // preferences already hold true when listing starts; a second refresh then sees
                // the flag on and skips this block.
                smartFolderApiEditor.apply()
                smartFolderServiceSwitcher.listFoldersForEveryAccount()
            }

            val editor = preferences.get().edit()
            Timber.d("Got features settings configuration: %s", editor.toString())
            editor.putBoolean(FEATURE_ATTACHMENT_PREVIEW, features.attachmentPreview)
            editor.putBoolean(FEATURE_POST_AVISE, features.postAviseEnabled)
            editor.putBoolean(FEATURE_HIGHLIGHT_MODULE, features.highlightModule)
            editor.putBoolean(
                FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED,
                features.breakingNewsAlwaysSubscribed
            )
            editor.putBoolean(
                FEATURE_PDF_PREVIEW,
                features.pdfAttachmentPreview
            )
            editor.putBoolean(FEATURE_ONE_INBOX, features.oneInbox)
            editor.putBoolean(FEATURE_IAP_UPSELLING, features.iapUpselling)
            editor.putBoolean(FEATURE_IAP_FACADE_SERVICE, features.iapFacadeService)
            editor.putBoolean(FEATURE_FORCE_APP_UPDATE, features.forceAppUpdate)
            // Written again with the rest; after the block above this is still true, and if the
            // remote turns the flag off it becomes false here.
            editor.putBoolean(
                FEATURE_SMART_FOLDER_API,
                features.smartFolderApi
            )
            editor.putBoolean(FEATURE_NET_ID, features.netId)
            editor.putBoolean(
                FEATURE_ONE_INBOX_RAMP_UP,
                features.oneInboxRampUp
            )
            editor.putBoolean(
                FEATURE_TRAFFIC_CONTROL_ENABLED,
                features.trafficControlEnabled
            )
            // The reset happens on every persist where the flag is false, not only when it
            // changes, and it runs before this batch is applied.
            if (!features.trafficControlEnabled) {
                trafficControlPreferencesWrapper.resetTrafficControl()
            }
            editor.putBoolean(
                FEATURE_FULL_TEXT_SEARCH_ENABLED,
                features.fullTextSearchEnabled
            )
            editor.putBoolean(
                FEATURE_LOGIN_VERIFICATION_ENABLED,
                features.loginVerificationEnabled
            )
            editor.putBoolean(
                FEATURE_LOGIN_VERIFICATION_PROMPT_ENABLED,
                features.loginVerificationPromptEnabled
            )

            // apply makes the values visible to the getters at once and writes them to disk in the
            // background.
            editor.apply()
        }
    }

    /**
     * Each getter reads preferences on every access, so it reflects the latest apply without
     * caching; the false default covers a fresh install or a document that never carried the flag.
     */
    val isAttachmentPreviewEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_ATTACHMENT_PREVIEW,
            false
        )

    val isPdfAttachmentPreviewEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_PDF_PREVIEW,
            false
        )

    val isPostAviseEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_POST_AVISE,
            false
        )

    val isHighlightModuleEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_HIGHLIGHT_MODULE,
            false
        )

    val isBreakingNewsAlwaysSubscribed: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED,
            false
        )

    val isOneInboxEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_ONE_INBOX,
            false
        )

    val isIapUpsellingEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_IAP_UPSELLING,
            false
        )

    val isIapFacadeServiceEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_IAP_FACADE_SERVICE,
            false
        )

    val isForceAppUpdateEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_FORCE_APP_UPDATE,
            false
        )

    /**
     * A function rather than a property because persistConfiguration calls it to detect the smart
     * folder transition.
     */
    fun isSmartFolderApiEnabled(): Boolean {
        return preferences.get().getBoolean(
            FEATURE_SMART_FOLDER_API,
            false
        )
    }

    val isNetIdFeatureEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_NET_ID,
            false)

    val isTrafficControlEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_TRAFFIC_CONTROL_ENABLED,
            false
        )

    val isFullTextSearchEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_FULL_TEXT_SEARCH_ENABLED,
            false)

    val isLoginVerificationEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_LOGIN_VERIFICATION_ENABLED,
            false
        )

    val isLoginVerificationPromptEnabled: Boolean
        get() = preferences.get().getBoolean(
            FEATURE_LOGIN_VERIFICATION_PROMPT_ENABLED,
            false
        )

    /**
     * Nothing to do after persisting; all side effects happen inside persistConfiguration.
     */
    override fun postConfigHook() {
        //No-op
    }
}

/**
 * Keys are shared by the writer and the getters; renaming one makes the getter return false until
 * new config arrives.
 */
private const val FEATURE_TRAFFIC_CONTROL_ENABLED =
        "feature.traffic.control.enabled"

/**
 * Not private, unlike the other keys, so code outside this file can read the ramp-up flag; this
 * class only writes it.
 */
const val FEATURE_ONE_INBOX_RAMP_UP =
    "feature.mail.one.inbox.ramp.up"

private const val FEATURE_ATTACHMENT_PREVIEW =
        "feature.mail.view.attachment.preview"

private const val FEATURE_PDF_PREVIEW =
    "feature.mail.view.attachment.preview.pdf"

private const val FEATURE_POST_AVISE = "feature.mail.post.avise"

private const val FEATURE_HIGHLIGHT_MODULE = "feature.highlight.module"

private const val FEATURE_BREAKING_NEWS_ALWAYS_SUBSCRIBED =
        "feature.breaking.news.always.subscribed"

private const val FEATURE_ONE_INBOX = "feature.mail.one.inbox"

private const val FEATURE_IAP_UPSELLING = "feature.mail.iap.upselling"

private const val FEATURE_IAP_FACADE_SERVICE = "feature.mail.iap.facade.service"

private const val FEATURE_FORCE_APP_UPDATE = "feature.mail.update.forceAppUpdate"
private const val FEATURE_SMART_FOLDER_API = "feature.mail.smartfolder.api"
private const val FEATURE_NET_ID = "feature.mail.netId"

private const val FEATURE_FULL_TEXT_SEARCH_ENABLED = "feature.full.text.search.enabled"

private const val FEATURE_LOGIN_VERIFICATION_ENABLED =
    "feature.login.verification.enabled"

private const val FEATURE_LOGIN_VERIFICATION_PROMPT_ENABLED =
    "feature.login.verification.prompt.enabled"
