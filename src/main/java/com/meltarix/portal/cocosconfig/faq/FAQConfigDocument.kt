package com.meltarix.portal.cocosconfig.faq

/**
 * The remote FAQ document: the questions shown under help and feedback.
 */
data class FAQConfigDocument(val questions: List<Question>? = null) {
    /**
     * Both fields default to null, so a question missing either one still deserialises.
     */
    data class Question(val title: String? = null, val action: String? = null)
}
