package com.meltarix.portal.android.mail.mailsync.data

/**
 * A mail address as a header gives it, "Name <address>" or the bare address; [personal] is the
 * name when it is given separately.
 */
internal class Address(raw: String, personal: String?) {

    private val address: String
    private val personal: String?

    init {
        val match = NAMED.matchEntire(raw.trim())
        address = match?.groupValues?.get(2) ?: raw.trim()
        this.personal = personal ?: match?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * The name when there is one, otherwise the address.
     */
    fun toFriendly(): CharSequence = personal ?: address

    override fun toString(): String = personal?.let { "$it <$address>" } ?: address

    private companion object {
        val NAMED = Regex("\"?([^\"<]*)\"?\\s*<([^>]+)>")
    }
}
