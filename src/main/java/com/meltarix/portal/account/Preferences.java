/*
 * Stores and finds the app's mail accounts in the private SharedPreferences file "accounts". The
 * comma-joined uuid list decides which accounts exist and in what order. Each lookup rebuilds
 * Account objects from storage, so every returned Account is a fresh snapshot and changes to it
 * need Account.save. Account.save calls nextFreeId and nextFreeAccountNumber before it writes, and
 * addAccountUuid after.
 */
package com.meltarix.portal.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.mail.account.interfaces.PreferencesInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's mail accounts, kept in SharedPreferences: the uuids in the order the accounts were
 * added, and each account's fields under its uuid.
 */
public class Preferences implements PreferencesInterface {

    private static final String STORAGE_NAME = "accounts";
    private static final String KEY_ACCOUNT_UUIDS = "accountUuids";
    private static final String KEY_LAST_USED_ACCOUNT_ID = "lastUsedAccountId";
    private static final String KEY_LAST_ENTERED_ACCOUNT_ID = "lastEnteredAccountId";

    private final Context context;
    private final SharedPreferences storage;

    public Preferences(Context context) {
        // Holding the application context means a long-lived Preferences keeps no activity alive.
        this.context = context.getApplicationContext();
        this.storage = this.context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    SharedPreferences getStorage() {
        return storage;
    }

    private List<String> getAccountUuids() {
        // An empty value means no accounts, since splitting an empty string would give one empty
        // uuid; either branch returns a new mutable list.
        String uuids = storage.getString(KEY_ACCOUNT_UUIDS, "");
        return uuids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(uuids.split(",")));
    }

    void addAccountUuid(String uuid) {
        List<String> uuids = getAccountUuids();
        if (!uuids.contains(uuid)) {
            uuids.add(uuid);
            // commit writes synchronously, so the list is on disk when Account.save returns.
            storage.edit().putString(KEY_ACCOUNT_UUIDS, String.join(",", uuids)).commit();
        }
    }

    long nextFreeId() {
        // Starting at 0 makes the first id 1, keeping 0 free as the unsaved marker that
        // Account.save tests.
        long max = 0;
        for (Account account : getAccounts()) {
            max = Math.max(max, account.getId());
        }
        return max + 1;
    }

    int nextFreeAccountNumber() {
        // Starting at -1 makes the first account number 0.
        int max = -1;
        for (Account account : getAccounts()) {
            max = Math.max(max, account.getAccountNumber());
        }
        return max + 1;
    }

    @Override
    public Account[] getAccounts() {
        List<String> uuids = getAccountUuids();
        Account[] accounts = new Account[uuids.size()];
        for (int i = 0; i < uuids.size(); i++) {
            accounts[i] = new Account(storage, uuids.get(i));
        }
        return accounts;
    }

    /**
     * The accounts the app can use: every stored account.
     */
    public List<Account> getAvailableAccounts() {
        return Arrays.asList(getAccounts());
    }

    @Nullable
    @Override
    public Account getAccount(long accountId) {
        // The scan rebuilds every account in list order; with duplicate ids, the first one wins.
        for (Account account : getAccounts()) {
            if (account.getId() == accountId) {
                return account;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Account getAccount(@Nullable String uuid) {
        // A null or unlisted uuid gives null even if fields under that uuid remain in storage.
        return getAccountUuids().contains(uuid) ? new Account(storage, uuid) : null;
    }

    @Nullable
    @Override
    public Account getAccountByAndroidAccount(android.accounts.Account androidAccount) {
        for (Account account : getAccounts()) {
            if (account.getAndroidAccount(context).equals(androidAccount)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The first stored account, or null without accounts.
     */
    @Nullable
    public Account getDefaultAccount() {
        Account[] accounts = getAccounts();
        // The uuid list keeps the order in which accounts were added, so the default is the
        // earliest one added.
        return accounts.length > 0 ? accounts[0] : null;
    }

    @Nullable
    @Override
    public Account getDefaultAccountInterfaceModel() {
        return getDefaultAccount();
    }

    @Override
    public long getLastUsedAccountId(long defaultValue) {
        return storage.getLong(KEY_LAST_USED_ACCOUNT_ID, defaultValue);
    }

    public void setLastUsedAccountId(long accountId) {
        // apply writes in the background, unlike the commit in addAccountUuid.
        storage.edit().putLong(KEY_LAST_USED_ACCOUNT_ID, accountId).apply();
    }

    @Override
    public long getLastEnteredAccountId() {
        // Gives 0 when nothing is stored, an id that no saved account has.
        return storage.getLong(KEY_LAST_ENTERED_ACCOUNT_ID, 0);
    }
}
