/*
 * Hashes the string's UTF-8 bytes with SHA-1 into 40 lowercase hex characters, two per digest
 * byte.
 */
package com.meltarix.portal.android.mail.draftsync.helper

import java.security.MessageDigest

fun String.hashStringWithSHA1(): String =
    MessageDigest.getInstance("SHA-1").digest(toByteArray()).joinToString("") { "%02x".format(it) }
