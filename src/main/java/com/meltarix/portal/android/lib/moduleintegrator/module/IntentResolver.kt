package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * What resolves the intents that a module handles.
 */
interface IntentResolver
