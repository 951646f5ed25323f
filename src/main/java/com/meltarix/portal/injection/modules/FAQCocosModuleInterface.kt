package com.meltarix.portal.injection.modules

import android.content.Context
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument
import com.meltarix.portal.helpandfeedback.dao.FAQDao
import com.meltarix.portal.manager.FAQConfigBlock

/**
 * What the FAQ module provides: the FAQ table and the block that fills it from the FAQ document.
 */
interface FAQCocosModuleInterface {
    /**
     * The DAO of the FAQ entries stored on the device.
     */
    fun provideFAQDao(context: Context): FAQDao

    /**
     * Binds the FAQ block under the generic ConfigBlock type of the FAQ document, which is how it
     * gets injected.
     */
    fun provideFAQConfigBlock(faqConfigBlock: FAQConfigBlock): ConfigBlock<FAQConfigDocument>
}
