package com.meltarix.portal.android.mail.login.authcodegrant

/**
 * What the sign-in screen shows: the sign-in page at [url], whether it is still loading, and the
 * error that stopped it, if any.
 */
data class CodeGrantState(
    val url: String,
    val isLoading: Boolean = true,
    val error: CodeGrantEffect.Error? = null,
)
