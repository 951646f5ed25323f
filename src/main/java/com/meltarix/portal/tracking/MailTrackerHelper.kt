/*
 * Maps UI state, such as the selected module tab, folder types, a dismissed attention message and
 * the storage status, to tracking sections and label strings. Folder labels are delegated to
 * MailListTrackerHelper. Each function is stateless and derives its result from its arguments
 * alone, with a default branch for any value that is not matched.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.ui.preferences.StoragePreference

object MailTrackerHelper {
    /**
     * Only NEWS_READER and ONLINE_STORAGE get their own click sections; any other ModuleType value
     * falls back to the mail tab key.
     */
    @JvmStatic
    fun getClickPixelForTab(moduleType: ModuleType): TrackerSection = when (moduleType) {
        ModuleType.NEWS_READER -> MailTrackerSections.HOSTACTIVITY_TAB_CLICK_NEWS
        ModuleType.ONLINE_STORAGE -> MailTrackerSections.HOSTACTIVITY_TAB_CLICK_FILE
        else -> MailTrackerSections.HOSTACTIVITY_TAB_CLICK_MAIL
    }

    /**
     * Same branch structure as getClickPixelForTab but returns the selected-tab sections, so the
     * two mappings have to change together.
     */
    @JvmStatic
    fun getSelectedPixelForTab(moduleType: ModuleType): TrackerSection = when (moduleType) {
        ModuleType.NEWS_READER -> MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_NEWS
        ModuleType.ONLINE_STORAGE -> MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_FILE
        else -> MailTrackerSections.HOSTACTIVITY_TAB_SELECTED_MAIL
    }

    /**
     * true yields uivariant=with_dot, false yields uivariant=default.
     */
    @JvmStatic
    fun clickSelectionPixelLabel(dismissedAttentionMessage: Boolean): String =
        "uivariant=${if (dismissedAttentionMessage) "with_dot" else "default"}"

    @JvmStatic
    fun folderTypeToPixelLabel(folderType: Int, accountId: Long): String =
        MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId)

    fun folderTypesToPixelLabel(folderTypes: List<Int>, accountId: Long): String =
        if (folderTypes.size == 1) MailListTrackerHelper.folderTypeToPixelLabel(folderTypes.first(), accountId) else ""

    /**
     * A null pixelValue throws NullPointerException at the !! operator. Formatting uses the
     * default locale, so the pattern a.%s.b with x gives a.x.b, and too few substitutions throw an
     * IllegalFormatException.
     */
    @JvmStatic
    fun createTrackerSectionFromFormat(pixelValue: String?, vararg substitutions: Any?): TrackerSection =
        TrackerSection(String.format(pixelValue!!, *substitutions))

    /**
     * RED and YELLOW map to their own bar names; any other status is reported as green_bar.
     */
    @JvmStatic
    fun getVariantFromStorageIndicator(status: StoragePreference.Status): String = when (status) {
        StoragePreference.Status.RED -> "red_bar"
        StoragePreference.Status.YELLOW -> "yellow_bar"
        else -> "green_bar"
    }
}
