package com.meltarix.portal.android.lib.moduleintegrator.module

/**
 * A step a module adds to the host's login wizard.
 */
interface LoginWizardStep

/**
 * The host's side of the login wizard, handed to the module's steps.
 */
interface LoginWizardHostCallback
