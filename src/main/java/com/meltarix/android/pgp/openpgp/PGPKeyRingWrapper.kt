package com.meltarix.android.pgp.openpgp

import org.bouncycastle.openpgp.PGPKeyRing
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPSecretKeyRing
import org.bouncycastle.util.encoders.Hex

/**
 * One public or secret key ring.
 */
class PGPKeyRingWrapper(val keyRing: PGPKeyRing) {

    /**
     * The master key always comes from the ring's public key; the type only says which kind of
     * ring holds it.
     */
    val masterKey = PGPKeyWrapper(keyRing.publicKey, if (keyRing is PGPSecretKeyRing) "secret" else "public")
}

/**
 * A ring's master key; [type] is "public" or "secret".
 */
class PGPKeyWrapper(publicKey: PGPPublicKey, val type: String) {

    val userIds: List<String> = publicKey.userIDs.asSequence().toList()

    /**
     * Upper-case hex, two digits per byte: bytes 0xab 0x01 give "AB01".
     */
    val fingerprint: String = Hex.toHexString(publicKey.fingerprint).uppercase()
}
