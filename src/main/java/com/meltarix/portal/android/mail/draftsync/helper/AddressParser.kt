package com.meltarix.portal.android.mail.draftsync.helper

/**
 * Reads mail addresses as a header writes them (`"Name" <a@b.c>`, `Name <a@b.c>` or `a@b.c`,
 * several separated by commas).
 */
class AddressParser {

    /**
     * The names to show for the addresses, joined by ", ": each address's name, or the address
     * itself when it has none. Example: `"Doe, Jane" <j@d.e>, x@y.z` gives "Doe, Jane, x@y.z".
     */
    fun getDisplayNames(addresses: String): String =
        splitAddresses(addresses).map(::getDisplayName).filter { it.isNotEmpty() }.joinToString(", ")

    private fun getDisplayName(address: String): String {
        // lastIndexOf is used, so a '<' inside the quoted name doesn't start the address.
        val start = address.lastIndexOf('<')
        if (start < 0) {
            return address.trim()
        }
        val name = address.substring(0, start).trim().removeSurrounding("\"").trim()
        return name.ifEmpty { address.substring(start + 1).substringBefore('>').trim() }
    }

    // Commas inside quotes or angle brackets belong to the name or address, not between them.
    private fun splitAddresses(addresses: String): List<String> {
        val parts = mutableListOf<String>()
        var inQuotes = false
        var inBrackets = false
        var start = 0
        addresses.forEachIndexed { index, char ->
            when {
                // Quotes toggle, so an unmatched quote keeps every later comma inside one address.
                char == '"' -> inQuotes = !inQuotes
                char == '<' && !inQuotes -> inBrackets = true
                char == '>' && !inQuotes -> inBrackets = false
                char == ',' && !inQuotes && !inBrackets -> {
                    parts += addresses.substring(start, index)
                    start = index + 1
                }
            }
        }
        // This is the rest after the last comma. An empty input gives one empty part, which
        // getDisplayNames filters out.
        parts += addresses.substring(start)
        return parts
    }
}
