package com.meltarix.portal.manager

import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R

/**
 * The brand's configuration of the host's tabs: whether the news and the files tab show.
 */
object ConfigHandler {

    /**
     * Read again on each call, so the answer follows the brand's resource values.
     */
    @JvmStatic
    fun isNewsEnabled(): Boolean = resources().getBoolean(R.bool.module_news_enabled)

    /**
     * Same source as isNewsEnabled.
     */
    @JvmStatic
    fun isCloudEnabled(): Boolean = resources().getBoolean(R.bool.module_cloud_enabled)

    private fun resources() = ComponentProvider.getApplicationComponent().getMailApplication().resources
}
