package com.meltarix.portal.network

/**
 * Hands the feature modules their communicators with the mail service.
 */
class MailCommunicatorProvider
