/*
 * Filters a jsoup document's head in place with HeadNodeFilter and returns that same head element.
 */
package com.meltarix.portal.html

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.NodeTraversor

class HeadCleaner {

    fun clean(dirtyDocument: Document): Element{
        removeUnsafeHeadNodes(dirtyDocument.head())
        // Returns the head of the changed document, so the caller's document is altered too.
        return dirtyDocument.head()
    }

    private fun removeUnsafeHeadNodes(source: Element) {
        NodeTraversor.filter(HeadNodeFilter(), source)
    }

}
