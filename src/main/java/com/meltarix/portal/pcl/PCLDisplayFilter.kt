package com.meltarix.portal.pcl

/**
 * Where a local in-app message (PCL) shows: with its account.
 */
data class PCLDisplayFilter(val accountUuid: String)
