/*
 * Wraps a host-provided account for the online storage module and exposes its identity fields. It
 * stores per-account flags in SharedPreferences keyed by the account id. Preferences,
 * capabilities, the user info manager and the REST client are created lazily on first use, while
 * the SmartDrive communicator is fetched from the provider on each read. Two instances are equal
 * when their account ids are equal.
 */
package com.meltarix.portal.android.onlinestorage.account

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient
import com.meltarix.portal.android.onlinestorage.restfsrepository.FullRestFSClientImpl
import com.meltarix.portal.android.onlinestorage.utils.ModuleSharedPrefsRegistry
import com.meltarix.portal.android.onlinestorage.utils.UserAccountInfoManager

class OnlineStorageAccount(
    private val context: Context,
    val accountId: AccountId,
    private val hostAccount: HostAccount,
    private val smartDriveCommunicatorProvider: SmartDriveCommunicatorProvider
) {

    /**
     * Resolved on first access, so the constructor performs no preference lookup.
     */
    private val preferences: SharedPreferences by lazy {
        ModuleSharedPrefsRegistry.getAccountPrefs(accountId, context)
    }

    val moduleAccountCapabilities by lazy {
        ModuleAccountCapabilities(brand, BrandHelper.detectBrand(context.packageName))
    }

    val userAccountInfoManager by lazy {
        UserAccountInfoManager(context, this)
    }

    /**
     * Created once with the communicator the provider returns at first access; later reads of
     * smartDriveCommunicator call the provider again but do not rebuild this client.
     */
    val restFsClient: RestFSClient by lazy {
        FullRestFSClientImpl(smartDriveCommunicator)
    }

    val loginName: String
        get() = hostAccount.loginName

    /**
     * Example: first name "Ada" with an empty last name gives "Ada ", which trims to "Ada"; both
     * empty give an empty string.
     */
    val fullName: String
        get() {
            var fullName = ""
            if (hostAccount.firstName.isNotEmpty()) {
                fullName += hostAccount.firstName + " "
            }
            if (hostAccount.lastName.isNotEmpty()) {
                fullName += hostAccount.lastName
            }
            return fullName.trim { it <= ' ' }
        }

    val brand: Int
        get() = hostAccount.brand

    /**
     * Filled from the host account on first read; if that value is also null, each later read asks
     * the host account again.
     */
    var optOutFlag: Int? = null
        get() {
            if (field == null) {
                field = hostAccount.optOutFlag
            }
            return field
        }
        private set

    val hashedAccountId: String
        get() = hostAccount.hashedAccountId

    val smartDriveCommunicator: SmartDriveCommunicator
        get() {
            return smartDriveCommunicatorProvider.getSmartDriveCommunicator()
        }

    @SuppressLint("ApplySharedPref")
    fun delete() {
        // commit writes synchronously and removes every key for this account, including both flags
        // below.
        preferences.edit().clear().commit()
    }

    fun toHostAccount() = hostAccount

    fun isIncreaseQuotaCallDone(): Boolean {
        return preferences.getBoolean(INCREASE_QUOTA_CALL_DONE, false)
    }

    fun setIncreaseQuotaCallDone() {
        preferences.edit()
            .putBoolean(INCREASE_QUOTA_CALL_DONE, true)
            .apply()
    }

    fun getObfuscatedIapUserId(): String? {
        return preferences.getString(OBFUSCATED_IAP_USER_ID, null)
    }

    fun setObfuscatedIapUserId(iapUserId: String?) {
        preferences.edit()
            .putString(OBFUSCATED_IAP_USER_ID, iapUserId)
            .apply()
    }

    /**
     * Identity rests on accountId alone; the javaClass check makes an instance of a subclass
     * unequal to this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as OnlineStorageAccount
        return accountId == that.accountId
    }

    override fun hashCode(): Int {
        return accountId.hashCode()
    }

    override fun toString(): String {
        return "OnlineStorageAccount(accountId=$accountId, loginName='$loginName')"
    }

    companion object {
        private const val OBFUSCATED_IAP_USER_ID = "OBFUSCATED_IAP_USER_ID"
        private const val INCREASE_QUOTA_CALL_DONE = "INCREASE_QUOTA_CALL_DONE"
    }
}
