/*
 * Wraps an inflated ad debug layout whose root is a GridLayout and holds typed references to its
 * twelve controls: three buttons, four check boxes, three text inputs and two spinners. Callers
 * either inflate the layout through one of the inflate overloads, which both end in bind, or call
 * bind on a view they already have. bind resolves every control before the constructor runs, so an
 * instance exists only once all of them were found. The fields are public and final, so callers
 * attach listeners and read values straight from them.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.meltarix.portal.mail.R;

public final class AdvertismentDebugModuleBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private so callers reach it only through getRoot.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final MaterialButton adInspection;

  @NonNull
  public final MaterialButton btnAdIbaDeleteAllAds;

  @NonNull
  public final MaterialButton btnSaveNewExpireAt;

  @NonNull
  public final MaterialCheckBox bypassPppTimeout;

  @NonNull
  public final MaterialCheckBox chkEnableSetIbaExpiryDate;

  @NonNull
  public final MaterialCheckBox debugIbaOnDemand;

  @NonNull
  public final TextInputEditText debugIbaTimeout;

  @NonNull
  public final MaterialCheckBox debugInterstitialAd;

  @NonNull
  public final Spinner debugPppMode;

  @NonNull
  public final TextInputEditText edDebugIbaExpireAt;

  @NonNull
  public final Spinner pppBackButtonAllowed;

  @NonNull
  public final TextInputEditText pppForcedLayer;

  /**
   * Private so instances come only from bind, which passes views it has already looked up and
   * found non-null; the constructor just stores them.
   */
  private AdvertismentDebugModuleBinding(@NonNull GridLayout rootView,
      @NonNull MaterialButton adInspection, @NonNull MaterialButton btnAdIbaDeleteAllAds,
      @NonNull MaterialButton btnSaveNewExpireAt, @NonNull MaterialCheckBox bypassPppTimeout,
      @NonNull MaterialCheckBox chkEnableSetIbaExpiryDate,
      @NonNull MaterialCheckBox debugIbaOnDemand, @NonNull TextInputEditText debugIbaTimeout,
      @NonNull MaterialCheckBox debugInterstitialAd, @NonNull Spinner debugPppMode,
      @NonNull TextInputEditText edDebugIbaExpireAt, @NonNull Spinner pppBackButtonAllowed,
      @NonNull TextInputEditText pppForcedLayer) {
    this.rootView = rootView;
    this.adInspection = adInspection;
    this.btnAdIbaDeleteAllAds = btnAdIbaDeleteAllAds;
    this.btnSaveNewExpireAt = btnSaveNewExpireAt;
    this.bypassPppTimeout = bypassPppTimeout;
    this.chkEnableSetIbaExpiryDate = chkEnableSetIbaExpiryDate;
    this.debugIbaOnDemand = debugIbaOnDemand;
    this.debugIbaTimeout = debugIbaTimeout;
    this.debugInterstitialAd = debugInterstitialAd;
    this.debugPppMode = debugPppMode;
    this.edDebugIbaExpireAt = edDebugIbaExpireAt;
    this.pppBackButtonAllowed = pppBackButtonAllowed;
    this.pppForcedLayer = pppForcedLayer;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    // Returns the same GridLayout that bind received, which is the view callers add to a window or
    // parent.
    return rootView;
  }

  @NonNull
  public static AdvertismentDebugModuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent, so the root gets no layout params from a container
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvertismentDebugModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching is asked for, so inflate returns the layout's
    // own root rather than the parent. The parent is still passed so the root's layout params are
    // built for that container.
    View root = inflater.inflate(R.layout.advertisment_debug_module, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the freshly inflated root means a layout that lacks any expected ID fails here with
    // the exception from bind.
    return bind(root);
  }

  @NonNull
  public static AdvertismentDebugModuleBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID just tried,
    // and only a fully successful run reaches the return inside it. For example, if
    // btn_save_new_expire_at is absent, id equals R.id.btn_save_new_expire_at when the block is
    // left.
    missingId: {
      id = R.id.ad_inspection;
      MaterialButton adInspection = ViewBindings.findChildViewById(rootView, id);
      if (adInspection == null) {
        break missingId;
      }

      id = R.id.btn_ad_iba_delete_all_ads;
      MaterialButton btnAdIbaDeleteAllAds = ViewBindings.findChildViewById(rootView, id);
      if (btnAdIbaDeleteAllAds == null) {
        break missingId;
      }

      id = R.id.btn_save_new_expire_at;
      MaterialButton btnSaveNewExpireAt = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveNewExpireAt == null) {
        break missingId;
      }

      id = R.id.bypass_ppp_timeout;
      MaterialCheckBox bypassPppTimeout = ViewBindings.findChildViewById(rootView, id);
      if (bypassPppTimeout == null) {
        break missingId;
      }

      id = R.id.chk_enable_set_iba_expiry_date;
      MaterialCheckBox chkEnableSetIbaExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (chkEnableSetIbaExpiryDate == null) {
        break missingId;
      }

      id = R.id.debug_iba_on_demand;
      MaterialCheckBox debugIbaOnDemand = ViewBindings.findChildViewById(rootView, id);
      if (debugIbaOnDemand == null) {
        break missingId;
      }

      id = R.id.debug_iba_timeout;
      TextInputEditText debugIbaTimeout = ViewBindings.findChildViewById(rootView, id);
      if (debugIbaTimeout == null) {
        break missingId;
      }

      id = R.id.debug_interstitial_ad;
      MaterialCheckBox debugInterstitialAd = ViewBindings.findChildViewById(rootView, id);
      if (debugInterstitialAd == null) {
        break missingId;
      }

      id = R.id.debug_ppp_mode;
      Spinner debugPppMode = ViewBindings.findChildViewById(rootView, id);
      if (debugPppMode == null) {
        break missingId;
      }

      id = R.id.ed_debug_iba_expire_at;
      TextInputEditText edDebugIbaExpireAt = ViewBindings.findChildViewById(rootView, id);
      if (edDebugIbaExpireAt == null) {
        break missingId;
      }

      id = R.id.ppp_back_button_allowed;
      Spinner pppBackButtonAllowed = ViewBindings.findChildViewById(rootView, id);
      if (pppBackButtonAllowed == null) {
        break missingId;
      }

      id = R.id.ppp_forced_layer;
      TextInputEditText pppForcedLayer = ViewBindings.findChildViewById(rootView, id);
      if (pppForcedLayer == null) {
        break missingId;
      }

      // The cast assumes the bound view is the GridLayout at the top of the layout; passing
      // another kind of view throws ClassCastException here, after all lookups have succeeded.
      return new AdvertismentDebugModuleBinding((GridLayout) rootView, adInspection,
          btnAdIbaDeleteAllAds, btnSaveNewExpireAt, bypassPppTimeout, chkEnableSetIbaExpiryDate,
          debugIbaOnDemand, debugIbaTimeout, debugInterstitialAd, debugPppMode, edDebugIbaExpireAt,
          pppBackButtonAllowed, pppForcedLayer);
    }
    // Turns the numeric ID into its full resource name, so the message names the missing view
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
