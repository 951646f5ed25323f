/*
 * Decides during a jsoup traversal of a head which nodes stay. The head itself is kept and its
 * children are visited. Each child whose lowercase name is in ALLOWED_TAGS is kept without
 * visiting its content. Every other node is removed, and that includes text nodes unless "#text"
 * is listed. A meta with http-equiv set to refresh or Content-Type is always removed, even when
 * meta is allowed.
 */
package com.meltarix.portal.html

import org.jsoup.nodes.Node
import org.jsoup.select.NodeFilter
import org.jsoup.select.NodeFilter.FilterResult.CONTINUE
import org.jsoup.select.NodeFilter.FilterResult.REMOVE
import org.jsoup.select.NodeFilter.FilterResult.SKIP_CHILDREN
import org.jsoup.select.NodeFilter.FilterResult.SKIP_ENTIRELY
import timber.log.Timber

class HeadNodeFilter : NodeFilter {

    /**
     * Runs when a node is entered and makes the main keep or remove decision.
     */
    override fun head(node: Node?, depth: Int): NodeFilter.FilterResult {
        Timber.d("head: node %s, depth %s", node?.nodeName(), depth)
        return when {
            node == null -> SKIP_ENTIRELY
            node.nodeName() == "head" -> CONTINUE
            node.isSafeTag() -> SKIP_CHILDREN
            else -> REMOVE
        }
    }

    /**
     * Runs when a node is left and repeats the same decision; null passes through here as
     * CONTINUE.
     */
    override fun tail(node: Node?, depth: Int): NodeFilter.FilterResult {
        Timber.d("tail: node %s, depth %s", node?.nodeName(), depth)
        return when {
            node == null -> CONTINUE
            node.nodeName() == "head" -> CONTINUE
            node.isSafeTag() -> SKIP_CHILDREN
            else -> REMOVE
        }
    }

    private fun Node.isSafeTag(): Boolean {
        return when {
            // For example, http-equiv=" Refresh " is trimmed and compared ignoring case, so that
            // meta is removed.
            isMetaRefresh() -> false
            isContentType() -> false
            else -> ALLOWED_TAGS.contains(nodeName().lowercase())
        }
    }

    private fun Node.isMetaRefresh(): Boolean {
        if (!"meta".equals(nodeName(), ignoreCase = true)) {
            return false
        }
        // A meta without http-equiv matches neither check and falls through to the ALLOWED_TAGS
        // lookup.
        val httpEquiv = attributes().getIgnoreCase("http-equiv")
        return httpEquiv.trim().equals("refresh", ignoreCase = true)
    }

    private fun Node.isContentType(): Boolean {
        if (!"meta".equals(nodeName(), ignoreCase = true)) {
            return false
        }
        val httpEquiv = attributes().getIgnoreCase("http-equiv")
        return httpEquiv.trim().equals("Content-Type", ignoreCase = true)
    }
}
