/*
 * Declares a Dagger module that has no bindings of its own.
 */
package com.meltarix.portal.injection.modules

import dagger.Module

@Module
internal class DatabaseDaggerModule
