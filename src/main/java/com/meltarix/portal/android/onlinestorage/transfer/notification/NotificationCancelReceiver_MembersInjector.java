/*
 * Dagger members injector that fills the tracker field of NotificationCancelReceiver from its
 * provider, calling get once per injectMembers call.
 */
package com.meltarix.portal.android.onlinestorage.transfer.notification;

import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationCancelReceiver_MembersInjector implements MembersInjector<NotificationCancelReceiver> {
  private final Provider<Tracker> trackerProvider;

  public NotificationCancelReceiver_MembersInjector(Provider<Tracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<NotificationCancelReceiver> create(Provider<Tracker> trackerProvider) {
    return new NotificationCancelReceiver_MembersInjector(trackerProvider);
  }

  @Override
  public void injectMembers(NotificationCancelReceiver instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Writes the protected field directly, which works because this class sits in the same package.
   */
  public static void injectTracker(NotificationCancelReceiver instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
