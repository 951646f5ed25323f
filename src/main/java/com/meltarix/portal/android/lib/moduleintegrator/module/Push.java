package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * A module's push messages; a module without any keeps the defaults.
 */
public interface Push {

    /**
     * Each default does nothing, so a module overrides only the push handling it needs.
     */
    default void registerPush(String token) {
    }

    default void handlePushMessage(Intent intent) {
    }

    default boolean isFCMRequired() {
        return false;
    }

    /**
     * The type of push message the module handles; null for none.
     */
    @Nullable
    default String getSupportedFCMType() {
        return null;
    }
}
