/*
 * Decrypts a PGP message for one account and reports the outcome as a CryptoResult code. decrypt
 * finds the first encrypted data list in the message, picks the first public-key packet for which
 * the KeyManager holds a secret key, unlocks that key with the password, and unwraps compressed
 * layers until it reaches literal data. Each failure maps to one code: no list or no literal data
 * gives RESULT_ERROR, no matching key gives RESULT_NO_SECRET_KEY, and a rejected password gives
 * RESULT_WRONG_PASSWORD.
 */
package com.meltarix.android.pgp.controller.crypto

import com.meltarix.android.pgp.controller.key.KeyManager
import java.io.InputStream
import org.bouncycastle.openpgp.PGPCompressedData
import org.bouncycastle.openpgp.PGPEncryptedDataList
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory

/**
 * The outcome of a decryption: [resultCode] is one of the RESULT_ codes, [decryptedData] is set on
 * success.
 */
class CryptoResult(val resultCode: Int, val decryptedData: ByteArray? = null) {

    /**
     * Callers compare resultCode against these plain Int constants; only RESULT_OK comes with
     * decryptedData.
     */
    companion object {
        const val RESULT_OK = 1
        const val RESULT_ERROR = 2
        const val RESULT_NO_SECRET_KEY = 3
        const val RESULT_WRONG_PASSWORD = 4
    }
}

/**
 * Decrypts PGP messages with the secret keys of an account.
 */
class PgpDecrypter(private val keyManager: KeyManager) {

    /**
     * Decrypts the armored or binary message [encrypted] with the account's secret key that it is
     * encrypted to, unlocked by [password].
     */
    fun decrypt(encrypted: InputStream, password: String): CryptoResult {
        // getDecoderStream detects ASCII armor and strips it, so armored and binary input take the
        // same path from here on.
        val messageObjects = BcPGPObjectFactory(PGPUtil.getDecoderStream(encrypted))
        val encryptedDataList = generateSequence { messageObjects.nextObject() }
            .filterIsInstance<PGPEncryptedDataList>().firstOrNull() ?: return CryptoResult(CryptoResult.RESULT_ERROR)
        // Packets that are not public-key encrypted are skipped, and each candidate's key id is
        // looked up in the stored secret rings, so the first packet with a locally held key wins.
        val (encryptedData, secretKey) = encryptedDataList.encryptedDataObjects.asSequence()
            .filterIsInstance<PGPPublicKeyEncryptedData>()
            .firstNotNullOfOrNull { data -> keyManager.getSecretKey(data.keyID)?.let { data to it } }
            ?: return CryptoResult(CryptoResult.RESULT_NO_SECRET_KEY)
        val privateKey = try {
            secretKey.extractPrivateKey(BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password.toCharArray()))
        } catch (e: PGPException) {
            return CryptoResult(CryptoResult.RESULT_WRONG_PASSWORD)
        }
        var plainObjects = BcPGPObjectFactory(encryptedData.getDataStream(BcPublicKeyDataDecryptorFactory(privateKey)))
        var literalData: PGPLiteralData? = null
        // Compressed data replaces the factory with one over its inner stream, and other objects
        // are passed over; running out of objects before literal data returns RESULT_ERROR.
        while (literalData == null) {
            when (val item = plainObjects.nextObject() ?: return CryptoResult(CryptoResult.RESULT_ERROR)) {
                is PGPCompressedData -> plainObjects = BcPGPObjectFactory(item.dataStream)
                is PGPLiteralData -> literalData = item
            }
        }
        val data = literalData.inputStream.readBytes()
        // The integrity check runs after the literal bytes are fully read, and a failed check
        // discards them; data without integrity protection skips the check.
        if (encryptedData.isIntegrityProtected && !encryptedData.verify()) return CryptoResult(CryptoResult.RESULT_ERROR)
        return CryptoResult(CryptoResult.RESULT_OK, data)
    }
}
