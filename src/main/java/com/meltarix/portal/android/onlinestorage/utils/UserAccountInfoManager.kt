package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount

/**
 * The account's profile and quota as the account screens read them; nothing reads them yet.
 */
@Suppress("UNUSED_PARAMETER")
class UserAccountInfoManager(context: Context, account: OnlineStorageAccount)
