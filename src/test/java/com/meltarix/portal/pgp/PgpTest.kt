/*
 * Exercises the PGP module end to end under Robolectric. Helpers build throwaway RSA key rings
 * with Bouncy Castle, armor them or encrypt text to them, and store the result as a mail body in
 * the app's database. One test imports the account's secret ring through KeyManager, then decrypts
 * stored mails and checks the returned body and the error codes. The other posts armored rings to
 * the key directory that StubReader serves, searches through PublicKeySearchDialogFragment, and
 * reads the import dialog or snackbar that follows. Every asynchronous result is awaited with
 * idleUntil before it is asserted.
 */
package com.meltarix.portal.pgp

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.openpgp.PGPKeyRingWrapper
import com.meltarix.portal.StubReader
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.core.BodyFileHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment
import de.web.mobile.android.mail.R
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.SecureRandom
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.PGPEncryptedData
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator
import org.bouncycastle.openpgp.PGPKeyRing
import org.bouncycastle.openpgp.PGPKeyRingGenerator
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPLiteralDataGenerator
import org.bouncycastle.openpgp.PGPPublicKeyRing
import org.bouncycastle.openpgp.PGPSecretKeyRing
import org.bouncycastle.openpgp.PGPSignature
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PgpTest {

    /**
     * Shared by the helpers for body-file storage, KeyManager construction and string lookups.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Source of the mail database and preferences used by the helpers and tests.
     */
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * Builds a ring with one RSA master key for userId, whose secret part is protected by password
     * under AES-256; each call draws a fresh random key, so rings from separate calls hold
     * different keys.
     */
    private fun secretKeyRing(userId: String, password: String): PGPSecretKeyRing {
        // Arguments are public exponent 65537, the random source, a 1024-bit modulus and 12
        // prime-certainty rounds, which keeps generation quick in tests.
        val keyPairs = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 1024, 12)) }
        // The same SHA-1 calculator serves as the ring generator's checksum calculator and as the
        // digest for the password-based key encryption.
        val sha1 = BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1)
        // The master key self-certifies userId with a positive certification signed over SHA-256;
        // the two nulls leave out hashed and unhashed signature subpackets.
        return PGPKeyRingGenerator(
            PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, keyPairs.generateKeyPair(), Date()),
            userId, sha1, null, null, BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
            BcPBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).build(password.toCharArray()),
        ).generateSecretKeyRing()
    }

    /**
     * Collects the secret ring's public keys into a public ring, so only public material is
     * published where that is required.
     */
    private fun PGPSecretKeyRing.publicRing() = PGPPublicKeyRing(publicKeys.asSequence().toList())

    /**
     * Writes every given ring into one armored block, so a single string can carry two rings; use
     * closes the armor and writes its footer before the buffer is turned into text.
     */
    private fun armored(vararg rings: PGPKeyRing) =
        ByteArrayOutputStream().also { out -> ArmoredOutputStream(out).use { armor -> rings.forEach { it.encode(armor) } } }.toString()

    /**
     * Encrypts text to the ring's master public key as an armored, integrity-protected AES-256
     * message holding a UTF-8 literal packet with an empty file name.
     */
    private fun encrypt(text: String, to: PGPSecretKeyRing): ByteArray {
        val out = ByteArrayOutputStream()
        // The nested use blocks close the literal stream first, then the encrypted stream, then
        // the armor, so each packet is finished before the armor footer is written.
        ArmoredOutputStream(out).use { armor ->
            val generator = PGPEncryptedDataGenerator(BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true))
            generator.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(to.publicKey))
            // Passing a 1024-byte buffer makes the generator emit partial-length packets, so the
            // message length need not be known in advance.
            generator.open(armor, ByteArray(1024)).use { encrypted ->
                PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.UTF8, "", Date(), ByteArray(1024)).use { it.write(text.toByteArray()) }
            }
        }
        // Read only after the armor stream has closed, so the bytes hold the complete message.
        return out.toByteArray()
    }

    /**
     * A mail of [account] whose body, [encryptedBody], is stored as the app stores a PGP body.
     */
    private fun storeMail(account: Account, encryptedBody: ByteArray?): Long = runBlocking(Dispatchers.IO) {
        val database = component.getMailDatabase()
        // Each call inserts a new folder, so "m$folderId" is a remote uid unique to this mail and
        // also names its body file.
        val folderId = database.folderDao().insert(Generator.folderEntity(accountId = account.id, accountUid = account.uuid, type = 0))
        val mailId = database.mailDao().insert(Generator.mailEntity(id = 0, remoteMailUid = "m$folderId", accountId = account.id, accountUid = account.uuid, folderId = folderId))
        // With a null body the mail row exists but has no body file, which the decryption test
        // uses for its error-2 case.
        if (encryptedBody != null) {
            val bodyFile = BodyFileHelper.getNewFileForMailBody(app, account.uuid, "m$folderId")
            BodyFileHelper.saveToFile(encryptedBody.inputStream(), bodyFile, "UTF-8", true)
            // Records the file's URI as the mail's HTML body, which is where decryption reads the
            // encrypted text from.
            database.mailDao().updateMailHTMLBodyState(mailId, Uri.fromFile(bodyFile).toString(), 1, false)
        }
        mailId
    }

    /**
     * Starts decryption through the PGP module plugin and maps both outcomes into one string: the
     * body on success, or "error <code>" on failure, so tests can compare codes as text.
     */
    private fun decrypt(mailId: Long, password: String): String {
        var result: String? = null
        PgpModule.pgpModulePlugin.executeDecryptMail(mailId, password, { _, body -> result = body }, { code -> result = "error $code" })
        // The callbacks arrive asynchronously, so the looper is driven until one of them has set
        // result.
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun decryptsAStoredMailWithTheAccountsSecretKey() {
        val account = Account("pgp@web.de", "pgp", 1, "DE").also { it.save(component.getPreferences()) }
        val secretRing = secretKeyRing("pgp@web.de", "secret")
        // Gives the account the secret ring that the stored mails are encrypted to.
        KeyManager(app, account.id).importKeyRing(PGPKeyRingWrapper(secretRing))
        // The body carries a script element next to the paragraph, so the assertions below can
        // check that the paragraph survives and the script does not.
        val mailId = storeMail(account, encrypt("<p>Hello PGP</p><script>alert(1)</script>", secretRing))

        val body = decrypt(mailId, "secret")
        assertTrue(body, body.contains("<p>Hello PGP</p>"))
        assertFalse(body, body.contains("script"))
        // Same mail, wrong password: code 4 is expected.
        assertEquals("error 4", decrypt(mailId, "wrong"))
        // Encrypted to a ring the account does not hold, so code 3 is expected even with the right
        // password.
        val foreignMailId = storeMail(account, encrypt("Not for you", secretKeyRing("other@web.de", "other")))
        assertEquals("error 3", decrypt(foreignMailId, "secret"))
        // A mail with no body file: code 2 is expected.
        assertEquals("error 2", decrypt(storeMail(account, null), "secret"))
    }

    @Test
    fun searchesThePublicKeyDirectoryByAddress() {
        // Returns an account id whose id field is passed to the dialog and KeyManager.
        val accountId = signIn(app, "keysearch")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val ann = secretKeyRing("Ann <ann@example.com>", "ann")
        // Each _set post fixes the armored text returned for one address: Ann's public ring alone,
        // two public rings, a secret ring, and a damaged copy.
        StubReader.post("/pgpdirectory/_set?email=ann@example.com", armored(ann.publicRing()))
        StubReader.post("/pgpdirectory/_set?email=two@example.com", armored(ann.publicRing(), secretKeyRing("bob@example.com", "bob").publicRing()))
        StubReader.post("/pgpdirectory/_set?email=secret@example.com", armored(ann))
        val annLines = armored(ann.publicRing()).lines()
        // Drops the middle line of the armor (index 5 of 10 lines, for example), which corrupts
        // the key data so it cannot be read.
        StubReader.post("/pgpdirectory/_set?email=broken@example.com", annLines.filterIndexed { i, _ -> i != annLines.size / 2 }.joinToString("\n"))
        // Opens a fresh search dialog, waits until it shows so its views exist, types the address
        // and presses the positive button.
        fun search(email: String) {
            val fragment = PublicKeySearchDialogFragment.newInstance(accountId.id, KeyManager(app, accountId.id))
            fragment.show(activity.supportFragmentManager, PublicKeySearchDialogFragment.TAG)
            idleUntil { fragment.dialog?.isShowing == true }
            val dialog = fragment.dialog as AlertDialog
            dialog.findViewById<EditText>(R.id.key_search_edittext)!!.setText(email)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Null while no snackbar is on screen.
        fun snackbarText() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

        search("ann@example.com")
        var importDialog: DialogFragment? = null
        // The import dialog appears asynchronously after the lookup; each pass looks it up again
        // and waits until its dialog exists.
        idleUntil { importDialog = activity.supportFragmentManager.findFragmentByTag("PublicKeyImportDialogFragment") as DialogFragment?; importDialog?.dialog != null }
        val message = importDialog!!.dialog!!.findViewById<TextView>(android.R.id.message).text.toString()
        // The message is expected to begin with the key's user id followed by a newline.
        assertTrue(message, message.startsWith("Ann <ann@example.com>\n"))
        // Dismissed so that later searches start with no dialog on top.
        importDialog!!.dismiss()

        // Each failing address maps to its expected snackbar text: unknown address, more than one
        // key (two public rings, or a secret ring), and unreadable armor.
        mapOf(
            "nobody@example.com" to R.string.pgp_public_key_import_failed,
            "two@example.com" to R.string.pgp_key_import_only_one_key,
            "secret@example.com" to R.string.pgp_key_import_only_one_key,
            "broken@example.com" to R.string.pgp_public_key_read_failed,
        ).forEach { (email, expected) ->
            search(email)
            idleUntil { snackbarText() == app.getString(expected) }
            assertEquals(email, app.getString(expected), snackbarText())
            // Lets five seconds pass on the main looper before the next search; two@ and secret@
            // expect the same text, so a snackbar still showing from the previous case would
            // otherwise satisfy the wait at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
    }
}
