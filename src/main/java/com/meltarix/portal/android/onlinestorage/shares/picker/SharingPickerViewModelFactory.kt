/*
 * Builds SharingPickerViewModel from the dependencies it was given, so that a ViewModelProvider
 * can create it with constructor arguments. Every view model it creates gets the same instances.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository
import com.meltarix.portal.android.onlinestorage.tracking.Tracker

class SharingPickerViewModelFactory(
    private val compatibleApps: CompatibleApps,
    private val shareUrlConstructor: ShareUrlConstructor,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val sharesRepository: SharesRepository,
    private val tracker: Tracker,
    private val resourceOpenerDecider: ResourceOpenerDecider,
) : ViewModelProvider.Factory {

    /**
     * modelClass is not inspected: any request gets a SharingPickerViewModel, so the factory
     * serves only requests for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SharingPickerViewModel(
        compatibleApps, shareUrlConstructor, shareExpirityDecider, sharesRepository, tracker, resourceOpenerDecider,
    ) as T
}
