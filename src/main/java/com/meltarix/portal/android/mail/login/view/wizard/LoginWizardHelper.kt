package com.meltarix.portal.android.mail.login.view.wizard

/**
 * The login wizard's helper, handed out by the login component.
 */
class LoginWizardHelper
