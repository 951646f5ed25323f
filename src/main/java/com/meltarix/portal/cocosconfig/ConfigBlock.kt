package com.meltarix.portal.cocosconfig

/**
 * One part of the app's remote config: it persists its section of each downloaded document.
 */
interface ConfigBlock<T> {
    fun persistConfiguration(configDocument: T)

    /**
     * Called on every block only after all blocks have persisted the same document.
     */
    fun postConfigHook()
}
