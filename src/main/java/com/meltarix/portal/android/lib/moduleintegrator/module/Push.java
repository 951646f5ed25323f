package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * A module's push messages.
 */
public interface Push {

    void registerPush(String token);

    void handlePushMessage(Intent intent);

    boolean isFCMRequired();

    /**
     * The type of push message the module handles; null for none.
     */
    @Nullable
    String getSupportedFCMType();
}
