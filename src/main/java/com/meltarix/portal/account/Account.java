package com.meltarix.portal.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.android.mail.account.data.AccountId;
import com.meltarix.portal.android.mail.account.interfaces.AccountInterfaceJava;

import java.util.UUID;

/**
 * A mail account. Its fields are stored in {@link Preferences} under keys that start with its uuid;
 * id and number are given on the first {@link #save(Preferences)}.
 */
public class Account implements AccountInterfaceJava {

    static final String KEY_ID = ".id";
    static final String KEY_NUMBER = ".accountNumber";
    private static final String KEY_EMAIL = ".email";
    private static final String KEY_LOGIN_NAME = ".loginName";
    private static final String KEY_BRAND = ".brand";
    private static final String KEY_COUNTRY_CODE = ".countryCodeIso";

    private final String uuid;
    private long id;
    private int accountNumber;
    private final String email;
    private final String loginName;
    private final int brand;
    private final String countryCodeIso;

    public Account(String email, String loginName, int brand, String countryCodeIso) {
        this.uuid = UUID.randomUUID().toString();
        this.id = 0;
        this.accountNumber = -1;
        this.email = email;
        this.loginName = loginName;
        this.brand = brand;
        this.countryCodeIso = countryCodeIso;
    }

    Account(SharedPreferences storage, String uuid) {
        this.uuid = uuid;
        this.id = storage.getLong(uuid + KEY_ID, 0);
        this.accountNumber = storage.getInt(uuid + KEY_NUMBER, -1);
        this.email = storage.getString(uuid + KEY_EMAIL, "");
        this.loginName = storage.getString(uuid + KEY_LOGIN_NAME, "");
        this.brand = storage.getInt(uuid + KEY_BRAND, -1);
        this.countryCodeIso = storage.getString(uuid + KEY_COUNTRY_CODE, "");
    }

    /**
     * Stores the account; a new account is added after the stored ones with the next free id and
     * number.
     */
    public void save(Preferences preferences) {
        if (id == 0) {
            id = preferences.nextFreeId();
            accountNumber = preferences.nextFreeAccountNumber();
        }
        preferences.getStorage().edit()
                .putLong(uuid + KEY_ID, id)
                .putInt(uuid + KEY_NUMBER, accountNumber)
                .putString(uuid + KEY_EMAIL, email)
                .putString(uuid + KEY_LOGIN_NAME, loginName)
                .putInt(uuid + KEY_BRAND, brand)
                .putString(uuid + KEY_COUNTRY_CODE, countryCodeIso)
                .commit();
        preferences.addAccountUuid(uuid);
    }

    public AccountId toAccountId() {
        return new AccountId(uuid, id);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public int getBrand() {
        return brand;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    @Override
    public String getCountryCodeIso() {
        return countryCodeIso;
    }

    @Override
    public android.accounts.Account getAndroidAccount(Context context) {
        return new android.accounts.Account(email, context.getPackageName() + ".ACCOUNT");
    }
}
