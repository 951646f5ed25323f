package com.meltarix.android.pgp.openpgp

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import org.bouncycastle.openpgp.PGPKeyRing
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory

/**
 * The key rings of one armored or binary key file.
 */
class PGPKeyRingCollectionWrapper private constructor(val keyRings: List<PGPKeyRingWrapper>) {

    companion object {

        /**
         * Reads every key ring of [inputStream]; an empty stream holds none. Anything else than
         * key rings fails with an [IOException].
         */
        @JvmStatic
        @Throws(IOException::class)
        fun read(inputStream: InputStream): PGPKeyRingCollectionWrapper {
            val input = BufferedInputStream(inputStream)
            // Peeks one byte: an empty stream yields no rings, and reset puts the byte back for
            // the decoder.
            input.mark(1)
            if (input.read() < 0) return PGPKeyRingCollectionWrapper(emptyList())
            input.reset()
            val factory = BcPGPObjectFactory(PGPUtil.getDecoderStream(input))
            val keyRings = generateSequence { factory.nextObject() }.map {
                // The first object that is not a key ring aborts the whole read.
                it as? PGPKeyRing ?: throw IOException("Not a key ring: ${it.javaClass.simpleName}")
            }
            // toList consumes the lazy sequence here, while the caller's stream is still open.
            return PGPKeyRingCollectionWrapper(keyRings.map(::PGPKeyRingWrapper).toList())
        }
    }
}
