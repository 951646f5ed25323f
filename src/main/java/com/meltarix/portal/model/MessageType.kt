package com.meltarix.portal.model

/**
 * What a row of the mail table holds; [text] is the value of its mailType column. Inbox ads come
 * as [EMAIL_AD] rows of their own, as [GOOGLE] or [CRITEO] placeholders for an ad SDK's ad, or as
 * [CHROMETAB] and [EMAIL_NEWS] ads that open outside the mail view.
 */
enum class MessageType(val text: String) {
    /**
     * text is stored in the mailType column; changing one makes stored rows match no type.
     */
    EMAIL("email"),
    EMAIL_AD("email_ad"),
    EMAIL_NEWS("email_news"),
    CHROMETAB("chrometab"),
    GOOGLE("google"),
    CRITEO("criteo"),
    ;

    companion object {
        /**
         * Every check below is an exact, case-sensitive match on text.
         */
        @JvmStatic
        fun isEmail(type: String) = type == EMAIL.text

        @JvmStatic
        fun isNews(type: String) = type == EMAIL_NEWS.text

        @JvmStatic
        fun isEmailAd(type: String) = type == EMAIL_AD.text

        @JvmStatic
        fun isGoogleAd(type: String) = type == GOOGLE.text

        @JvmStatic
        fun isCriteoAd(type: String) = type == CRITEO.text

        /**
         * Only EMAIL_AD and CHROMETAB count; EMAIL_NEWS, GOOGLE and CRITEO do not.
         */
        @JvmStatic
        fun isInboxAd(type: String) = type == EMAIL_AD.text || type == CHROMETAB.text

        /**
         * The type an ad server's answer names; an ad without a known type is a plain [EMAIL_AD].
         */
        @JvmStatic
        fun fromInboxAdResponse(type: String?): MessageType = entries.firstOrNull { it.text == type } ?: EMAIL_AD
    }
}
