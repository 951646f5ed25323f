package com.meltarix.portal.mail.maillist.iap

/**
 * A place in the app that offers a purchase, named by its id at the purchase facade.
 */
class EntryPoint(val entryPointId: String) {

    /**
     * E.g. id "inbox" gives "inbox_int" when isGMXCom is true and "inbox" otherwise.
     */
    companion object {
        /**
         * The id an account asks the facade with: GMX.com accounts' ids end in "_int".
         */
        @JvmStatic
        fun getEntryPointForAccount(isGMXCom: Boolean, entryPoint: EntryPoint): String =
            entryPoint.entryPointId + if (isGMXCom) "_int" else ""
    }
}
