package com.meltarix.portal.helper

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse

/**
 * The trusted-sender icons a mail list row shows for an account's mails.
 */
class TrustedIconUtils private constructor() {

    /**
     * The seal and, where the sender has one, the brand logo of a trusted sender's mail in the
     * list; null for any other mail.
     */
    fun initTrustedMailIcons(message: RestMessageHeaderResponse): TrustedIconUrl? {
        // Only a sender marked trusted gets icons; a missing security block gives null.
        val security = message.security?.takeIf { it.isSenderTrusted } ?: return null
        // Without a seal URI no icons show, even when there is a brand logo.
        val seal = security.trustedSenderInboxMailSealURI ?: return null
        // The brand URI counts only when brandLogo is set; otherwise the row gets an empty brand
        // URL.
        val brand = security.trustedSenderInboxMailBrandURI.takeIf { security.brandLogo }
        return TrustedIconUrl(seal, brand.orEmpty())
    }

    class TrustedIconUrl(val siegelLogoUrl: String, val brandLogoUrl: String)

    companion object {
        /**
         * One instance serves every account.
         */
        private val instance = TrustedIconUtils()

        /**
         * The icons read the same for every account.
         */
        @JvmStatic
        fun getInstance(account: Account): TrustedIconUtils = instance
    }
}
