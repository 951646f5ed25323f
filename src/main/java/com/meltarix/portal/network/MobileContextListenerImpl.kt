package com.meltarix.portal.network

import com.meltarix.portal.authentication.network.NetworkCommunicatorProvider

/**
 * The app's listener for the mobile context of the authentication module's requests.
 */
class MobileContextListenerImpl : NetworkCommunicatorProvider.MobileContextListener
