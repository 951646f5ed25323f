package com.meltarix.portal.android.cocos.model.context.types

/**
 * The app brand a config document is for.
 */
enum class AppBrand {
    GMX,
    MAILCOM,
    WEBDE,
    EUE,
    /**
     * The context builder's brand until one is set.
     */
    UNKNOWN,
}
