package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/**
 * What the remote config service chooses a document's values by: the app, the device and its
 * locale, plus free general properties.
 */
data class CocosContext(
    val appName: String,
    val debug: Boolean,
    val deviceType: String,
    val appBrand: AppBrand,
    val language: String,
    val country: String,
    val manufacturer: String,
    val model: String,
    val osVersion: Int,
    val versionName: String,
    val versionCode: Int,
    val generalProperties: Map<String, Any>,
)
