package com.meltarix.portal.android.mail.account.data

/**
 * What an account can do follows from its address, brand and country.
 */
data class AccountCapabilities(
    val email: String,
    val brand: AccountBrand,
    val countryCodeIso: String,
)
