package com.meltarix.portal.android.mail.account.interfaces;

import android.content.Context;

/**
 * The app's mail account as the account module sees it.
 */
public interface AccountInterfaceJava {

    String getUuid();

    long getId();

    int getAccountNumber();

    String getEmail();

    /**
     * A plain int; AccountBrand.getFromInt turns such a number into a brand, and unknown numbers
     * into UNKNOWN.
     */
    int getBrand();

    String getLoginName();

    String getCountryCodeIso();

    /**
     * The Android account that stands for this mail account in the system's account store.
     */
    android.accounts.Account getAndroidAccount(Context context);
}
