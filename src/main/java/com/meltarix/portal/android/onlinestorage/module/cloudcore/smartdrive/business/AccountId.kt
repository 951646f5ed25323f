package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An online-storage account, by the host account's uuid.
 */
@Parcelize
data class AccountId(val value: String) : Parcelable
