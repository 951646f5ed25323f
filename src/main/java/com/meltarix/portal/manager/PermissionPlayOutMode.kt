package com.meltarix.portal.manager

/**
 * How the permission play-out page (PPP) is shown, as the debug drawer overrides it; stored by name.
 */
enum class PermissionPlayOutMode {
    /**
     * Stored by name, so renaming a constant makes earlier stored choices read as DEFAULT.
     */
    DEFAULT, ALWAYS, NEVER;

    companion object {
        /**
         * An unknown or empty name gives DEFAULT.
         */
        @JvmStatic
        fun parseValue(value: String): PermissionPlayOutMode = values().firstOrNull { it.name == value } ?: DEFAULT
    }
}

/**
 * Whether the back button may leave the permission play-out page, as the debug drawer overrides it.
 */
enum class PermissionPlayOutBackButtonMode {
    DEFAULT, ALLOWED, NOT_ALLOWED;

    companion object {
        @JvmStatic
        fun parseValue(value: String): PermissionPlayOutBackButtonMode = values().firstOrNull { it.name == value } ?: DEFAULT
    }
}
