/*
 * Builds one adapter each for the mail, cloud-storage and news modules, and registers them with
 * the base manager's two lists. Mail is always enabled, while cloud and news take their flags from
 * ConfigHandler. Constructing an adapter runs the module's onCreate, so all three modules are
 * initialised here even when disabled.
 */
package com.meltarix.portal.modules

import android.content.Context
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.news.NewsModule
import de.web.mobile.android.mail.R

class ModulesManager(appContext: Context) : AbstractModulesManager() {
    private val mailModule: ModulesAdapter = ModulesAdapter(MailModule(),
            appContext, true, ModuleType.MAIL,
            appContext.getString(R.string.module_mail_name), R.drawable.ic_tab_mail)

    private val newsModule: ModulesAdapter = ModulesAdapter(NewsModule(),
            appContext, ConfigHandler.isNewsEnabled(), ModuleType.NEWS_READER,
            appContext.getString(R.string.module_news_name), R.drawable.ic_tab_news)

    private val fileModule = ModulesAdapter(FileModule(false),
            appContext, ConfigHandler.isCloudEnabled(), ModuleType.ONLINE_STORAGE,
            appContext.getString(R.string.module_cloud_name), R.drawable.ic_tab_cloud)

    init {
        // Sets the tab order: mail first and always present, then cloud, then news, each added
        // only if enabled. With news off and cloud on, the list is [mail, cloud].
        orderedEnabledModules.add(mailModule)
        if (fileModule.isEnabled) {
            orderedEnabledModules.add(fileModule)
        }
        if (newsModule.isEnabled) {
            orderedEnabledModules.add(newsModule)
        }

        // Disabled modules are still added to allModules, so this list always holds all three
        // adapters.
        allModules.addAll(listOf(mailModule, fileModule, newsModule))

    }

}
