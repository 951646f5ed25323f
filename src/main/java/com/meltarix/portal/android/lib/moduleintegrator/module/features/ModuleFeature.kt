package com.meltarix.portal.android.lib.moduleintegrator.module.features

/**
 * A feature a module offers to the host, and the API the host uses it through.
 */
interface ModuleFeature

/**
 * A marker like ModuleFeature above; it declares no members.
 */
interface ModuleFeatureApi
