/*
 * Holds one mail account and stores it in the shared account preferences. Each field is kept under
 * the account's uuid followed by a KEY_ suffix, as in "<uuid>.email", so several accounts share
 * one SharedPreferences file without clashing. The public constructor builds an unsaved account
 * with id 0 and number -1, and the package-private one reads a stored account back, using defaults
 * for absent keys. save takes the id and number from Preferences on the first store, writes the
 * fields, then registers the uuid in the account list.
 */
package com.meltarix.portal.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.mail.account.data.AccountId;
import com.meltarix.portal.android.mail.account.interfaces.AccountInterfaceJava;

import java.util.UUID;

/**
 * A mail account. Its fields are stored in {@link Preferences} under keys that start with its uuid;
 * id and number are given on the first {@link #save(Preferences)}.
 */
public class Account implements AccountInterfaceJava {

    /**
     * The suffixes are appended to the uuid; renaming one leaves values stored under the old key
     * unread.
     */
    static final String KEY_ID = ".id";
    static final String KEY_NUMBER = ".accountNumber";
    private static final String KEY_EMAIL = ".email";
    private static final String KEY_LOGIN_NAME = ".loginName";
    private static final String KEY_BRAND = ".brand";
    private static final String KEY_COUNTRY_CODE = ".countryCodeIso";
    private static final String KEY_FOLDERS_ETAG = ".foldersEtag";
    private static final String KEY_FOLDERS_LANGUAGE = ".foldersLanguage";
    private static final String KEY_INBOX_FOLDER = ".inboxFolderName";
    private static final String KEY_DRAFTS_FOLDER = ".draftsFolderName";
    private static final String KEY_ARCHIVE_FOLDER = ".archiveFolderName";
    private static final String KEY_OUTBOX_FOLDER = ".outboxFolderName";
    private static final String KEY_SENT_FOLDER = ".sentFolderName";
    private static final String KEY_SPAM_FOLDER = ".spamFolderName";
    private static final String KEY_TRASH_FOLDER = ".trashFolderName";
    private static final String KEY_SIGNATURE = ".signature";
    private static final String KEY_ONE_INBOX_ACTIVE = ".oneInboxActive";
    private static final String KEY_SMART_INBOX_FOLDERS_COLLAPSED = ".smartInboxFoldersCollapsed";

    /**
     * uuid is the fixed key prefix; id and accountNumber change only on the first save.
     */
    private final String uuid;
    private long id;
    private int accountNumber;
    private final String email;
    private final String loginName;
    private final int brand;
    private final String countryCodeIso;
    private String foldersEtag;
    private String foldersLanguage;
    private String inboxFolderName;
    private String draftsFolderName;
    private String archiveFolderName;
    private String outboxFolderName;
    private String sentFolderName;
    private String spamFolderName;
    private String trashFolderName;
    private String signature;
    private final boolean oneInboxActive;
    private final boolean smartInboxFoldersCollapsed;

    /**
     * id 0 marks the account as unsaved, which save checks before it allocates an id;
     * accountNumber -1 matches the default that is read back for a missing key.
     */
    public Account(String email, String loginName, int brand, String countryCodeIso) {
        this.uuid = UUID.randomUUID().toString();
        this.id = 0;
        this.accountNumber = -1;
        this.email = email;
        this.loginName = loginName;
        this.brand = brand;
        this.countryCodeIso = countryCodeIso;
        this.signature = "";
        this.oneInboxActive = false;
        this.smartInboxFoldersCollapsed = false;
    }

    /**
     * Missing keys give id 0, number -1, empty strings for the identity fields and null for the
     * folder names and etag, so a uuid with no stored fields yields an account that looks unsaved.
     */
    Account(SharedPreferences storage, String uuid) {
        this.uuid = uuid;
        this.id = storage.getLong(uuid + KEY_ID, 0);
        this.accountNumber = storage.getInt(uuid + KEY_NUMBER, -1);
        this.email = storage.getString(uuid + KEY_EMAIL, "");
        this.loginName = storage.getString(uuid + KEY_LOGIN_NAME, "");
        this.brand = storage.getInt(uuid + KEY_BRAND, Brand.BRAND_UNKNOWN);
        this.countryCodeIso = storage.getString(uuid + KEY_COUNTRY_CODE, "");
        this.foldersEtag = storage.getString(uuid + KEY_FOLDERS_ETAG, null);
        this.foldersLanguage = storage.getString(uuid + KEY_FOLDERS_LANGUAGE, null);
        this.inboxFolderName = storage.getString(uuid + KEY_INBOX_FOLDER, null);
        this.draftsFolderName = storage.getString(uuid + KEY_DRAFTS_FOLDER, null);
        this.archiveFolderName = storage.getString(uuid + KEY_ARCHIVE_FOLDER, null);
        this.outboxFolderName = storage.getString(uuid + KEY_OUTBOX_FOLDER, null);
        this.sentFolderName = storage.getString(uuid + KEY_SENT_FOLDER, null);
        this.spamFolderName = storage.getString(uuid + KEY_SPAM_FOLDER, null);
        this.trashFolderName = storage.getString(uuid + KEY_TRASH_FOLDER, null);
        this.signature = storage.getString(uuid + KEY_SIGNATURE, "");
        this.oneInboxActive = storage.getBoolean(uuid + KEY_ONE_INBOX_ACTIVE, false);
        this.smartInboxFoldersCollapsed = storage.getBoolean(uuid + KEY_SMART_INBOX_FOLDERS_COLLAPSED, false);
    }

    /**
     * Stores the account; a new account is added after the stored ones with the next free id and
     * number.
     */
    public void save(Preferences preferences) {
        // Defaults to a synchronous commit, so the fields are on disk when the call returns.
        save(preferences, true);
    }

    /**
     * Stores the account; without [synchronously] the write reaches the disk in the background.
     */
    public void save(Preferences preferences, boolean synchronously) {
        // On the first save both scans run over the stored accounts, which do not yet include this
        // one: stored ids 1 and 3 give id 4, and stored numbers 0 and 1 give number 2.
        if (id == 0) {
            id = preferences.nextFreeId();
            accountNumber = preferences.nextFreeAccountNumber();
        }
        // Each field is written under uuid plus the same suffix that the reading constructor uses.
        SharedPreferences.Editor editor = preferences.getStorage().edit()
                .putLong(uuid + KEY_ID, id)
                .putInt(uuid + KEY_NUMBER, accountNumber)
                .putString(uuid + KEY_EMAIL, email)
                .putString(uuid + KEY_LOGIN_NAME, loginName)
                .putInt(uuid + KEY_BRAND, brand)
                .putString(uuid + KEY_COUNTRY_CODE, countryCodeIso)
                .putString(uuid + KEY_FOLDERS_ETAG, foldersEtag)
                .putString(uuid + KEY_FOLDERS_LANGUAGE, foldersLanguage)
                .putString(uuid + KEY_INBOX_FOLDER, inboxFolderName)
                .putString(uuid + KEY_DRAFTS_FOLDER, draftsFolderName)
                .putString(uuid + KEY_ARCHIVE_FOLDER, archiveFolderName)
                .putString(uuid + KEY_OUTBOX_FOLDER, outboxFolderName)
                .putString(uuid + KEY_SENT_FOLDER, sentFolderName)
                .putString(uuid + KEY_SPAM_FOLDER, spamFolderName)
                .putString(uuid + KEY_TRASH_FOLDER, trashFolderName)
                .putString(uuid + KEY_SIGNATURE, signature);
        // commit blocks until the write finishes, while apply updates memory at once and writes to
        // disk later.
        if (synchronously) {
            editor.commit();
        } else {
            editor.apply();
        }
        // The uuid is registered only after the fields are written or queued; addAccountUuid
        // ignores a uuid that is already listed, so saving again keeps the account's position.
        preferences.addAccountUuid(uuid);
    }

    /**
     * The etag of the folder list stored last, and the device language its folder names are in.
     */
    public String getFoldersEtag() {
        return foldersEtag;
    }

    public void setFoldersEtag(String foldersEtag) {
        this.foldersEtag = foldersEtag;
    }

    public String getFoldersLanguage() {
        return foldersLanguage;
    }

    public void setFoldersLanguage(String foldersLanguage) {
        this.foldersLanguage = foldersLanguage;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public void setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.draftsFolderName = draftsFolderName;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String archiveFolderName) {
        this.archiveFolderName = archiveFolderName;
    }

    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public void setOutboxFolderName(String outboxFolderName) {
        this.outboxFolderName = outboxFolderName;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String sentFolderName) {
        this.sentFolderName = sentFolderName;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String spamFolderName) {
        this.spamFolderName = spamFolderName;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        this.trashFolderName = trashFolderName;
    }

    /**
     * The account's id as ad servers know it: the SHA-256 of its lower-case address, in hex.
     */
    /**
     * The signature under the account's mails.
     */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Whether the user switched the account's inbox to One Inbox.
     */
    public boolean isOneInboxActive() {
        return oneInboxActive;
    }

    /**
     * Whether the user collapsed the smart-inbox categories in the drawer.
     */
    public boolean isSmartInboxFoldersCollapsed() {
        return smartInboxFoldersCollapsed;
    }

    /**
     * Hashes the lower-cased address, encoded as UTF-8, with SHA-256 and writes each of the 32
     * bytes as two hex digits, giving 64 lower-case characters. %02x keeps a leading zero, so byte
     * 0x0a becomes "0a", and a negative byte such as -1 becomes "ff". Locale.ROOT keeps the
     * lower-casing independent of the device language.
     */
    public String getHashedAccountId() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this only rethrows the checked
            // exception unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The account's ad consent strings (IAB TCF and Google's additional consent); no consent tool
     * in the app records one, so there is none.
     */
    public String getTcString() {
        return null;
    }

    /**
     * Like getTcString, this always returns null, so callers have to handle a missing string.
     */
    public String getAcString() {
        return null;
    }

    /**
     * The mail service tells the app of no quota, so nothing limits the account's mails here.
     */
    public MailaccountQuota getMailaccountQuota() {
        return MailaccountQuota.UNLIMITED;
    }

    /**
     * Nothing in the app records an upsell, so none is recent.
     */
    public boolean hasRecentlyUpselled() {
        return false;
    }

    /**
     * Pairs uuid with id; before the first save the id in the pair is 0.
     */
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

    /**
     * An account of GMX's international domain, whose purchase entry points carry "_int".
     */
    public boolean isGMXCom() {
        // The address is lower-cased with Locale.ROOT before the suffix check, so upper-case
        // letters in the domain still match; a null email gives false.
        return email != null && email.toLowerCase(Locale.ROOT).endsWith("@gmx.com");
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
        // Named by the address and typed by the package name plus ".ACCOUNT";
        // Preferences.getAccountByAndroidAccount compares stored accounts against this value.
        return new android.accounts.Account(email, context.getPackageName() + ".ACCOUNT");
    }
}
