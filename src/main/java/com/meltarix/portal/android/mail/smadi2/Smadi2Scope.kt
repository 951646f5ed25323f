package com.meltarix.portal.android.mail.smadi2

import javax.inject.Scope

/**
 * One instance for each Smadi2 component.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class Smadi2Scope
