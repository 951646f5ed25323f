/*
 * The lookups the account module runs on the host app's stored accounts: all of them, one by
 * numeric id, uuid or Android account, the default one, and the last used or entered account id.
 */
package com.meltarix.portal.android.mail.account.interfaces;

import androidx.annotation.Nullable;

/**
 * The stored mail accounts as the account module sees them.
 */
public interface PreferencesInterface {

    AccountInterfaceJava[] getAccounts();

    @Nullable
    AccountInterfaceJava getAccount(long accountId);

    @Nullable
    AccountInterfaceJava getAccount(@Nullable String uuid);

    @Nullable
    AccountInterfaceJava getAccountByAndroidAccount(android.accounts.Account androidAccount);

    @Nullable
    AccountInterfaceJava getDefaultAccountInterfaceModel();

    long getLastUsedAccountId(long defaultValue);

    long getLastEnteredAccountId();
}
