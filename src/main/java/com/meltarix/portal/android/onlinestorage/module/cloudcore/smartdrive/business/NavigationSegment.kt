package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition

/**
 * One folder of the navigation back stack, with the list's scroll position in it.
 */
data class NavigationSegment(val resource: Resource, var scrollPosition: ScrollPosition? = null)
