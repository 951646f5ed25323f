/*
 * Replaces the stored FAQ entries with the titled questions from an FAQ configuration document,
 * using FAQDao.
 */
package com.meltarix.portal.manager

import android.content.Context
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument
import com.meltarix.portal.helpandfeedback.dao.FAQDao
import com.meltarix.portal.helpandfeedback.entities.FAQEntity
import dagger.Reusable

@Reusable
class FAQConfigBlock(val context: Context, private val faqDao: FAQDao) :
    ConfigBlock<FAQConfigDocument> {
    override fun postConfigHook() {}

    override fun persistConfiguration(configDocument: FAQConfigDocument) {
        // A null question list becomes empty, and questions whose title StringUtils reports as
        // empty are dropped; the !! below relies on that filter having removed null titles.
        configDocument.questions.orEmpty()
            .filterNot { StringUtils.isEmpty(it.title) }
            .map {
                FAQEntity(
                    0,
                    it.title!!,
                    it.action
                )
            }
            .takeIf { it.isNotEmpty() }
            ?.also { faqDao.updateFaqEntities(it) }
    }
}
