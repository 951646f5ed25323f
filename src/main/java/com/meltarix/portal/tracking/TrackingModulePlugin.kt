package com.meltarix.portal.tracking

/**
 * The app's side of the tracking module, handed to it at start.
 */
class TrackingModulePlugin
