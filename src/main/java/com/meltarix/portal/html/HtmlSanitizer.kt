package com.meltarix.portal.html

import java.io.File
import java.io.InputStream
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Cleaner
import org.jsoup.safety.Safelist

/**
 * The tags a mail's head may keep.
 */
internal val ALLOWED_TAGS = setOf("title", "meta", "style")

object HtmlSanitizer {

    private const val PGP_MESSAGE = "-----BEGIN PGP MESSAGE-----"

    // The relaxed safelist, plus these layout attributes on every tag.
    private val safelist = Safelist.relaxed().addAttributes(":all", "style", "class", "dir", "align")

    /**
     * Reads a mail's HTML, keeps only safe markup in its body and the safe tags of its head, and
     * writes it to [file] in UTF-8. True when the body carries an inline PGP message.
     */
    @JvmStatic
    fun sanitizeStreamAndSaveHTMLToFile(input: InputStream, file: File, encoding: String?): Boolean {
        // use closes the stream even when parsing throws. A null encoding lets Jsoup detect the
        // charset.
        val dirty = input.use { Jsoup.parse(it, encoding, "") }
        // wholeText gives the body's text as written, so the marker matches across any markup
        // around it.
        val isV2Pgp = dirty.body().wholeText().contains(PGP_MESSAGE)
        file.writeText(sanitize(dirty), Charsets.UTF_8)
        return isV2Pgp
    }

    /**
     * A mail's HTML with only safe markup in its body and the safe tags of its head.
     */
    fun sanitize(html: String): String = sanitize(Jsoup.parse(html))

    private fun sanitize(dirty: Document): String {
        val clean = Cleaner(safelist).clean(dirty)
        // Cleaner keeps only the body, so the head tags that HeadCleaner keeps are copied across,
        // as clones.
        HeadCleaner().clean(dirty).children().forEach { clean.head().appendChild(it.clone()) }
        // The declared output charset matches the UTF-8 the file is written in.
        clean.outputSettings().charset(Charsets.UTF_8)
        return clean.outerHtml()
    }
}
