/*
 * Exposes an AccountInterfaceJava through computed properties that read the wrapped object on
 * every access, so the values follow later changes to it, while equality and hashing rest on
 * accountId alone.
 */
package com.meltarix.portal.android.mail.account.data

import com.meltarix.portal.android.mail.account.interfaces.AccountInterfaceJava

/**
 * Wrapper around AccountInterfaceJava that provides the account data
 * required by the account UI logic.
 */
class Account2(
    val accountInterfaceJava: AccountInterfaceJava,
) {
    /**
     * Built fresh on each read from the uuid and the numeric id, and it is the only value that
     * equals and hashCode look at.
     */
    val accountId: AccountId
        get() = AccountId(
            accountInterfaceJava.getUuid(),
            accountInterfaceJava.getId(),
        )

    val number: Int
        get() = accountInterfaceJava.getAccountNumber()

    val email: String
        get() = accountInterfaceJava.getEmail()

    val brand: AccountBrand
        get() = AccountBrand.getFromInt(accountInterfaceJava.brand)

    /**
     * Each read builds a new instance and re-reads email, brand and countryCodeIso from the
     * wrapped object.
     */
    val capabilities: AccountCapabilities
        get() = AccountCapabilities(
            email = email,
            brand = brand,
            countryCodeIso = countryCodeIso,
        )

    val loginName: String
        get() = accountInterfaceJava.loginName

    val countryCodeIso: String
        get() = accountInterfaceJava.countryCodeIso

    /**
     * Two wrappers around different underlying objects are equal when their uuid and id pair
     * matches.
     */
    override fun equals(other: Any?): Boolean {
        return accountId == (other as? Account2)?.accountId
    }

    override fun hashCode(): Int {
        return accountId.hashCode()
    }
}
