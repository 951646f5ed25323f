/*
 * Describes the ODbL v1.0 license for a licenses dialog, with the summary and full text read from
 * the module's raw resources.
 */
package com.meltarix.portal.android.onlinestorage.preferences.about

import android.content.Context
import com.meltarix.portal.android.onlinestorage.module.R
import de.psdev.licensesdialog.licenses.License

class ODbLicense : License() {
    override fun readSummaryTextFromResources(context: Context): String = getContent(context, R.raw.cloud_odbl_v10_summary)

    override fun readFullTextFromResources(context: Context): String = getContent(context, R.raw.cloud_odbl_v10_full)

    /**
     * The name, URL and version are fixed strings that are shown with the license text.
     */
    override fun getName() = "Open Data Commons Open Database License (ODbL) v1.0"

    override fun getUrl() = "https://opendatacommons.org/licenses/odbl/1-0/"

    override fun getVersion() = "1.0"
}
