package com.meltarix.android.pcl.local

/**
 * Where a local in-app message (PCL) shows, as JSON.
 */
interface LocalPclDisplayFilterProvider {
    /**
     * Implementations return JSON text; nothing in this interface parses or checks it.
     */
    val displayFilterJson: String
}
