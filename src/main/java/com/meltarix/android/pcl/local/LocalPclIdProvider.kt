package com.meltarix.android.pcl.local

/**
 * The id of an in-app message (PCL) that the app raises itself, one per condition and account.
 */
interface LocalPclIdProvider {
    /**
     * One id per condition and account; equal ids name the same message.
     */
    val localPclId: String
}
