package com.meltarix.portal.ads;

/**
 * What an ad request is targeted by: where the ad shows, the account's advertising profile and the
 * ad SDKs the app can show. An opt-out other than 0 keeps the account's id out of the request.
 */
public class AdTargeting {

    /**
     * getGender always answers UNKNOWN, so MALE and FEMALE are never produced here.
     */
    public enum Gender { MALE, FEMALE, UNKNOWN }

    private final String section;
    private final String categoryType;
    private final String tagId;
    private final String hashedAccountId;
    private final String accountBrand;
    /**
     * 0 means no opt-out. Any other value keeps hashedAccountId out of the request.
     */
    private final int optOut;
    private final boolean googleSdkEnabled;
    private final boolean criteoSdkEnabled;

    public AdTargeting(String section, String categoryType, String tagId, String hashedAccountId,
            String accountBrand, int optOut, boolean googleSdkEnabled, boolean criteoSdkEnabled) {
        this.section = section;
        this.categoryType = categoryType;
        this.tagId = tagId;
        this.hashedAccountId = hashedAccountId;
        this.accountBrand = accountBrand;
        this.optOut = optOut;
        this.googleSdkEnabled = googleSdkEnabled;
        this.criteoSdkEnabled = criteoSdkEnabled;
    }

    public String getSection() {
        return section;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getTagId() {
        return tagId;
    }

    public String getHashedAccountId() {
        return hashedAccountId;
    }

    public String getAccountBrand() {
        return accountBrand;
    }

    public int getOptOut() {
        return optOut;
    }

    public boolean isGoogleSdkEnabled() {
        return googleSdkEnabled;
    }

    public boolean isCriteoSdkEnabled() {
        return criteoSdkEnabled;
    }

    /**
     * The app keeps no postal address, age or gender of its users, nor an advertising id: these
     * personal keys are sent empty.
     */
    public String getPostalCode() {
        return "";
    }

    /**
     * Empty like the postal code: no country is kept either.
     */
    public String getCountryAndPostalCode() {
        return "";
    }

    /**
     * Always false, so the 0 from getAge stands for no known age rather than an age.
     */
    public boolean hasAge() {
        return false;
    }

    public int getAge() {
        return 0;
    }

    public Gender getGender() {
        return Gender.UNKNOWN;
    }

    public String getAdvertisingId() {
        return "";
    }

    /**
     * No test group is kept, so it is empty like the personal keys.
     */
    public String getAccountTestGroup() {
        return "";
    }
}
