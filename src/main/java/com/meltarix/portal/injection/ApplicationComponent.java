package com.meltarix.portal.injection;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.injection.modules.ApplicationModule;
import com.meltarix.portal.injection.modules.DatabaseDaggerModule;
import com.meltarix.portal.tracking.TrackingModulePlugin;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app-wide object graph, reached through {@link ComponentProvider#getApplicationComponent()}.
 */
@Singleton
@Component(modules = {ApplicationModule.class, AppMonModule.class, DatabaseDaggerModule.class})
public interface ApplicationComponent {

    MailApplication getMailApplication();

    Preferences getPreferences();

    MailAppMonProxy getMailAppMonProxy();

    TrackingModulePlugin getTrackingModulePlugin();
}
