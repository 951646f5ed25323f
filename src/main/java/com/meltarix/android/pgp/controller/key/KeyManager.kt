package com.meltarix.android.pgp.controller.key

import android.content.Context
import com.meltarix.android.pgp.openpgp.PGPKeyRingCollectionWrapper
import com.meltarix.android.pgp.openpgp.PGPKeyRingWrapper
import java.io.File
import org.bouncycastle.openpgp.PGPKeyRing
import org.bouncycastle.openpgp.PGPSecretKey
import org.bouncycastle.openpgp.PGPSecretKeyRing

/**
 * An account's key rings, kept in the files pgp/<accountId>/pubring.gpg and secring.gpg.
 */
class KeyManager(context: Context, val accountId: Long) {

    /**
     * Each account has its own directory, so accounts never share key rings.
     */
    private val directory = File(context.filesDir, "pgp/$accountId")
    private val publicKeyRingsFile = File(directory, "pubring.gpg")
    private val secretKeyRingsFile = File(directory, "secring.gpg")

    /**
     * Adds [keyRing] to the account's public or secret rings, in place of a ring with its master key.
     */
    fun importKeyRing(keyRing: PGPKeyRingWrapper) {
        val ring = keyRing.keyRing
        val file = if (ring is PGPSecretKeyRing) secretKeyRingsFile else publicKeyRingsFile
        // Drops any stored ring with the same master key id, so importing a ring again replaces it
        // instead of adding a duplicate.
        val others = readKeyRings(file).filter { it.publicKey.keyID != ring.publicKey.keyID }
        // The directory does not exist before the first import.
        directory.mkdirs()
        // Rewrites the whole file: the kept rings first, the imported ring last.
        file.outputStream().use { output -> (others + ring).forEach { it.encode(output) } }
    }

    /**
     * The secret key, master or sub key, with [keyId].
     */
    fun getSecretKey(keyId: Long): PGPSecretKey? =
        readKeyRings(secretKeyRingsFile).firstNotNullOfOrNull { (it as PGPSecretKeyRing).getSecretKey(keyId) }

    /**
     * A missing file means the account has no rings of that kind yet.
     */
    private fun readKeyRings(file: File): List<PGPKeyRing> =
        if (file.exists()) file.inputStream().use { PGPKeyRingCollectionWrapper.read(it).keyRings.map { it.keyRing } } else emptyList()
}
