package com.meltarix.portal.android.database.utils

/**
 * Sanitize user inputs for searches over the FTS-backed column.
 *
 * The following transformations are applied in order:
 * - quotation marks (") are removed
 * - leading and trailing whitespace is removed
 * - a leading "-" is removed
 */
object FTSSanitizer {
  /**
   * Pairs a condition with a rewrite so that each sanitizing step only changes terms it applies
   * to.
   */
  private data class Transformer(
    val predicate: (String) -> Boolean,
    val transform: (String) -> String,
  ) {
    fun invoke(term: String): String {
      return if (predicate(term)) {
        transform(term)
      } else {
        term
      }
    }
  }

  private val transformers: List<Transformer> =
    listOf(
      // Remove quotes
      Transformer({ true }) { it.replace("\"", "") },
      // Remove all leading and trailing whitespace
      Transformer({ true }) { it.trim() },
      // Remove the "-" as a prefix to the term
      Transformer({ term -> term.startsWith("-") }) { it.substring(1) },
    )

  /**
   * Steps run in list order, so quotes go before trimming and trimming before the dash check: "
   * \"-foo\"" becomes "-foo", then "foo". Only one leading dash is removed, so "--foo" gives
   * "-foo".
   */
  fun sanitizeForFTS(term: String): String {
    var result = term
    for (transformer in transformers) {
      result = transformer.invoke(result)
    }
    return result
  }
}
