package com.meltarix.portal.android.onlinestorage.explorer.navigation

import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import java.util.Deque
import java.util.LinkedList

class NavigationManager {
    val navigationSegments: Deque<NavigationSegment>

    constructor(rootSegment: NavigationSegment) {
        navigationSegments = LinkedList()
        navigationSegments.add(rootSegment)
    }

    /**
     * The given deque is copied into a new LinkedList, and a null argument throws a
     * NullPointerException through !!.
     */
    constructor(navigationSegments: Deque<NavigationSegment>?) {
        this.navigationSegments = LinkedList()
        this.navigationSegments.addAll(navigationSegments!!)
    }

    val navigationSegmentPath: String
        get() {
            val stringBuilder = StringBuilder()
            // With a single segment, its name is returned as is, with no leading slash and no
            // root-alias check.
            if (navigationSegments.size == 1) {
                return navigationSegments.last.resource.name
            }
            // The walk runs from the tail (root) to the head (current), so root, Docs, Work yields
            // "/Docs/Work". Names that StringUtils.isEmpty rejects and the root-alias resource are
            // skipped.
            val navigationSegmentsIterator = navigationSegments.descendingIterator()

            while (navigationSegmentsIterator.hasNext()) {
                val (resource) = navigationSegmentsIterator.next()
                if (!StringUtils.isEmpty(resource.name) &&
                        resource.resourceId != SmartDriveCommunicator.getAliases().root) {
                    stringBuilder.append("/")
                    stringBuilder.append(resource.name)
                }
            }
            return stringBuilder.toString()
        }

    fun isRoot(): Boolean {
        return navigationSegments.peekLast() == currentNavigationSegment
    }

    val currentNavigationSegment: NavigationSegment
        get() {
            // peek reads the head without removing it. On an empty stack a fresh factory root is
            // returned but not stored, so a scroll position set then is lost.
            return navigationSegments.peek() ?: NavigationManagerFactory.createRootSegment()
        }

    var currentScrollPosition: ScrollPosition?
        get() = currentNavigationSegment.scrollPosition
        /**
         * This is a convenient access to the current segment.
         *
         * @param scrollPosition the scroll position of the current folder.
         */
        set(scrollPosition) {
            currentNavigationSegment.scrollPosition = scrollPosition
        }

    /**
     * Navigates a level above.
     *
     * @return true if not in Root
     */
    fun goUp(): Boolean {
        // The size check keeps the root in place, so repeated calls stop there and return false.
        if (navigationSegments.size > 1) {
            navigationSegments.pop()
            return true
        }
        return false
    }

    /**
     * Adds current navigation segment to the back stack and navigates a level below.
     */
    fun goDown(newNavigationSegment: NavigationSegment) {
        // push adds at the head, which peek and pop use, so the new segment becomes current.
        navigationSegments.push(newNavigationSegment)
    }

    /**
     * Navigates back to root by just keeping the root element.
     */
    fun backToRoot() {
        // On an empty stack this throws NoSuchElementException.
        val rootSegment = navigationSegments.last()
        navigationSegments.clear()
        navigationSegments.add(rootSegment)
    }

    fun isEmpty(): Boolean {
        return navigationSegments.isEmpty()
    }
}
