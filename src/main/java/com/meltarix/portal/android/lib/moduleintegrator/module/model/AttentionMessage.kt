package com.meltarix.portal.android.lib.moduleintegrator.module.model

/**
 * A message by which a module's tab asks for the user's attention.
 */
class AttentionMessage
