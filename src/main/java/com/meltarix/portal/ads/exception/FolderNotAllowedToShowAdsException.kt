package com.meltarix.portal.ads.exception

/**
 * Ads were asked for a folder that may not show any.
 */
class FolderNotAllowedToShowAdsException(message: String) : Exception(message)
