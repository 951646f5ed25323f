package com.meltarix.portal.android.parcelable

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/**
 * The Parcelable under [key], or [default] when there is none of [T]'s type.
 */
inline fun <reified T : Parcelable> Bundle.getParcelableOrDefault(key: String, default: T): T =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The typed getter exists from API 33; on both paths a value of another type yields null,
        // so default is returned.
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key) as? T
    } ?: default
