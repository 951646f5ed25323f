/*
 * View binding for the debug_module_smadi2 layout. inflate builds the view tree and hands its root
 * to bind, which finds the two switches and the button and keeps them with the root. If a view is
 * missing, bind throws and names the first ID it could not find.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltarix.portal.mail.R;

/**
 * View binding for the SMADI2 debug layout; every field is resolved once in bind and is never null
 * afterwards.
 */
public final class DebugModuleSmadi2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat debugSmadi2EnabledSwitch;

  @NonNull
  public final SwitchCompat debugSmadi2DebugAditionEnabledSwitch;

  @NonNull
  public final Button smadi2SendDummyRequest;

  private DebugModuleSmadi2Binding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat debugSmadi2EnabledSwitch,
      @NonNull SwitchCompat debugSmadi2DebugAditionEnabledSwitch,
      @NonNull Button smadi2SendDummyRequest) {
    this.rootView = rootView;
    this.debugSmadi2EnabledSwitch = debugSmadi2EnabledSwitch;
    this.debugSmadi2DebugAditionEnabledSwitch = debugSmadi2DebugAditionEnabledSwitch;
    this.smadi2SendDummyRequest = smadi2SendDummyRequest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugModuleSmadi2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes produce no layout params until
    // the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugModuleSmadi2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root for
    // bind instead of the parent.
    View root = inflater.inflate(R.layout.debug_module_smadi2, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugModuleSmadi2Binding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.debug_smadi2_enabled_switch;
      // ViewBindings.findChildViewById searches the root's children, not the root itself.
      SwitchCompat debugSmadi2EnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugSmadi2EnabledSwitch == null) {
        break missingId;
      }

      id = R.id.debug_smadi2_debug_adition_enabled_switch;
      SwitchCompat debugSmadi2DebugAditionEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugSmadi2DebugAditionEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.smadi2_send_dummy_request;
      Button smadi2SendDummyRequest = ViewBindings.findChildViewById(rootView, id);
      if (smadi2SendDummyRequest == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast with a ClassCastException.
      return new DebugModuleSmadi2Binding((LinearLayout) rootView, debugSmadi2EnabledSwitch,
          debugSmadi2DebugAditionEnabledSwitch, smadi2SendDummyRequest);
    }
    // Reached only through a break. If only the button is missing, for example, the message ends
    // with the resource name of smadi2_send_dummy_request.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
