package com.meltarix.portal.android.chips

/**
 * One suggestion of the address book: [cep] is a group name or an address like
 * '"Display Name" <address>', [cepType] a [Suggestion] name.
 */
data class SuggestionResponse(val cep: String, val cepType: String)
