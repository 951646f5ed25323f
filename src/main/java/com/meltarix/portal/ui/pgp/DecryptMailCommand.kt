/*
 * Loads a mail, finds its account and its stored body file, decrypts the file with the account's
 * key manager and the given password, and sanitises the result as HTML. Callers read cryptoResult
 * and sanitizedBodyString after doCommand. A missing account, a missing body file or a read error
 * surfaces as a CommandException.
 */
package com.meltarix.portal.ui.pgp

import com.meltarix.android.pgp.controller.crypto.CryptoResult
import com.meltarix.android.pgp.controller.crypto.PgpDecrypter
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.core.BodyFileHelper
import com.meltarix.portal.html.HtmlSanitizer
import com.meltarix.portal.injection.ComponentProvider
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Decrypts the stored body of the mail [mailId] with its account's secret key, unlocked by
 * [privateKeyPassword]. On success [sanitizedBodyString] holds the sanitised body.
 */
class DecryptMailCommand(private val mailId: Long, private val privateKeyPassword: String) : Command {

    /**
     * Stays null until decryption finishes, and it is assigned after the body string.
     */
    var cryptoResult: CryptoResult? = null
        private set

    var sanitizedBodyString: String? = null
        private set

    override fun doCommand() {
        val component = ComponentProvider.getApplicationComponent()
        val mail = component.getMailDatabase().mailDao().getMailBlocking(mailId)
        // A mail whose account or body file cannot be found fails before any key is touched.
        val account = component.getPreferences().getAccount(mail.accountUid)
            ?: throw CommandException(IllegalStateException("No account for mail $mailId"))
        val bodyUri = BodyFileHelper().getUriFromString(mail.mailBodyUri)
            ?: throw CommandException(FileNotFoundException("The body of mail $mailId is not stored"))
        val decrypter = PgpDecrypter(KeyManager(component.getMailApplication(), account.id))
        val result = try {
            // use closes the body stream even when decryption throws, and only an IOException is
            // wrapped into a CommandException.
            BodyFileHelper.getFileFromFileUri(bodyUri).inputStream().use { decrypter.decrypt(it, privateKeyPassword) }
        } catch (e: IOException) {
            throw CommandException(e)
        }
        sanitizedBodyString = result.decryptedData?.let { HtmlSanitizer.sanitize(it.decodeToString()) }
        cryptoResult = result
    }
}
