/*
 * Binds the tracking debug layout, rooted at a LinearLayout, to typed fields for its ten controls:
 * five EditText inputs, one switch, three buttons and one TextView. Both inflate overloads create
 * the view tree and hand it to bind. bind finds each control by ID and builds the binding only
 * once all ten are present; otherwise it throws, naming the missing ID. Callers then use the
 * public final fields to read inputs and attach handlers.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltarix.portal.mail.R;

public final class DebugModuleTracking2Binding implements ViewBinding {
  /**
   * Top-level LinearLayout of the inflated layout, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText debugTracking2BatchSize;

  @NonNull
  public final SwitchCompat debugTracking2EnabledSwitch;

  @NonNull
  public final EditText debugTracking2ExpireThreshold;

  @NonNull
  public final EditText debugTracking2MaxEventsToStore;

  @NonNull
  public final EditText debugTracking2SendInterval;

  @NonNull
  public final EditText debugTracking2VisitInterval;

  @NonNull
  public final Button tracking2FlushEventStorage;

  @NonNull
  public final Button tracking2ShareStoredEvents;

  @NonNull
  public final Button tracking2StoreDummyEvent;

  @NonNull
  public final TextView tracking2StoredEventsValue;

  /**
   * Only bind calls this, after every lookup has returned a view, so each field is non-null from
   * construction on.
   */
  private DebugModuleTracking2Binding(@NonNull LinearLayout rootView,
      @NonNull EditText debugTracking2BatchSize,
      @NonNull SwitchCompat debugTracking2EnabledSwitch,
      @NonNull EditText debugTracking2ExpireThreshold,
      @NonNull EditText debugTracking2MaxEventsToStore,
      @NonNull EditText debugTracking2SendInterval, @NonNull EditText debugTracking2VisitInterval,
      @NonNull Button tracking2FlushEventStorage, @NonNull Button tracking2ShareStoredEvents,
      @NonNull Button tracking2StoreDummyEvent,
      @NonNull TextView tracking2StoredEventsValue) {
    this.rootView = rootView;
    this.debugTracking2BatchSize = debugTracking2BatchSize;
    this.debugTracking2EnabledSwitch = debugTracking2EnabledSwitch;
    this.debugTracking2ExpireThreshold = debugTracking2ExpireThreshold;
    this.debugTracking2MaxEventsToStore = debugTracking2MaxEventsToStore;
    this.debugTracking2SendInterval = debugTracking2SendInterval;
    this.debugTracking2VisitInterval = debugTracking2VisitInterval;
    this.tracking2FlushEventStorage = tracking2FlushEventStorage;
    this.tracking2ShareStoredEvents = tracking2ShareStoredEvents;
    this.tracking2StoreDummyEvent = tracking2StoreDummyEvent;
    this.tracking2StoredEventsValue = tracking2StoredEventsValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The root handed to bind, unchanged; callers attach this view, not the individual controls.
    return rootView;
  }

  @NonNull
  public static DebugModuleTracking2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugModuleTracking2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params that match that parent, while
    // inflate still returns the root itself instead of the parent.
    View root = inflater.inflate(R.layout.debug_module_tracking2, parent, false);
    // Asking to attach with a null parent fails at addView, so callers who attach must supply a
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any ID the layout lacks surfaces here as the exception thrown by bind.
    return bind(root);
  }

  @NonNull
  public static DebugModuleTracking2Binding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Leaving this block by break skips the return, so control falls to the error path with id set
    // to the lookup that failed. Lookup order decides which ID is reported when several are
    // missing: with both the batch size field and the dummy event button absent, the batch size ID
    // is named.
    missingId: {
      id = R.id.debug_tracking_2_batch_size;
      EditText debugTracking2BatchSize = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2BatchSize == null) {
        break missingId;
      }

      id = R.id.debug_tracking_2_enabled_switch;
      SwitchCompat debugTracking2EnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2EnabledSwitch == null) {
        break missingId;
      }

      id = R.id.debug_tracking_2_expire_threshold;
      EditText debugTracking2ExpireThreshold = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2ExpireThreshold == null) {
        break missingId;
      }

      id = R.id.debug_tracking_2_max_events_to_store;
      EditText debugTracking2MaxEventsToStore = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2MaxEventsToStore == null) {
        break missingId;
      }

      id = R.id.debug_tracking_2_send_interval;
      EditText debugTracking2SendInterval = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2SendInterval == null) {
        break missingId;
      }

      id = R.id.debug_tracking_2_visit_interval;
      EditText debugTracking2VisitInterval = ViewBindings.findChildViewById(rootView, id);
      if (debugTracking2VisitInterval == null) {
        break missingId;
      }

      id = R.id.tracking2_flush_event_storage;
      Button tracking2FlushEventStorage = ViewBindings.findChildViewById(rootView, id);
      if (tracking2FlushEventStorage == null) {
        break missingId;
      }

      id = R.id.tracking2_share_stored_events;
      Button tracking2ShareStoredEvents = ViewBindings.findChildViewById(rootView, id);
      if (tracking2ShareStoredEvents == null) {
        break missingId;
      }

      id = R.id.tracking2_store_dummy_event;
      Button tracking2StoreDummyEvent = ViewBindings.findChildViewById(rootView, id);
      if (tracking2StoreDummyEvent == null) {
        break missingId;
      }

      id = R.id.tracking2_stored_events_value;
      TextView tracking2StoredEventsValue = ViewBindings.findChildViewById(rootView, id);
      if (tracking2StoredEventsValue == null) {
        break missingId;
      }

      // The cast to LinearLayout requires the layout's root to be passed in; any other view type
      // throws ClassCastException even though every child was found.
      return new DebugModuleTracking2Binding((LinearLayout) rootView, debugTracking2BatchSize,
          debugTracking2EnabledSwitch, debugTracking2ExpireThreshold,
          debugTracking2MaxEventsToStore, debugTracking2SendInterval, debugTracking2VisitInterval,
          tracking2FlushEventStorage, tracking2ShareStoredEvents, tracking2StoreDummyEvent,
          tracking2StoredEventsValue);
    }
    // getResourceName gives the name in package:type/entry form, which makes the message readable
    // where the raw int would not be.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
