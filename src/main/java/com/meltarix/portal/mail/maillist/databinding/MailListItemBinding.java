/*
 * View binding for the mail_list_item layout, one mail's row. inflate builds the tree and hands
 * its root to bind, which looks up ten child views in turn and keeps them with the LinearLayout
 * root. If any of these views is missing from the layout, bind throws with that view's resource
 * name. A layout that drops or renames one of these IDs therefore fails at its first bind.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.mail.maillist.R;

/**
 * View binding for a mail row of the list; every field is resolved once in bind and is never
 * null afterwards.
 */
public final class MailListItemBinding {
  /**
   * getRoot returns this view, the same one bind received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachment;

  @NonNull
  public final ImageView contactBadge;

  @NonNull
  public final TextView date;

  @NonNull
  public final Button deleteConfirmation;

  @NonNull
  public final TextView preview;

  @NonNull
  public final TextView sender;

  @NonNull
  public final ImageView star;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ImageView trustedImage;

  @NonNull
  public final ImageView unreadMark;

  private MailListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView attachment,
      @NonNull ImageView contactBadge, @NonNull TextView date, @NonNull Button deleteConfirmation,
      @NonNull TextView preview, @NonNull TextView sender, @NonNull ImageView star,
      @NonNull TextView subject, @NonNull ImageView trustedImage, @NonNull ImageView unreadMark) {
    this.rootView = rootView;
    this.attachment = attachment;
    this.contactBadge = contactBadge;
    this.date = date;
    this.deleteConfirmation = deleteConfirmation;
    this.preview = preview;
    this.sender = sender;
    this.star = star;
    this.subject = subject;
    this.trustedImage = trustedImage;
    this.unreadMark = unreadMark;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the row's root; attaching, if asked for, happens
    // afterwards.
    View root = inflater.inflate(R.layout.mail_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs no inflation of its own: any already-inflated view can be bound if it holds all ten IDs
   * under a LinearLayout root.
   */
  @NonNull
  public static MailListItemBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups run in alphabetical order of ID, so if both star and date are missing, the
      // exception names date, the first one tried.
      id = R.id.attachment;
      ImageView attachment = rootView.findViewById(id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.contactBadge;
      ImageView contactBadge = rootView.findViewById(id);
      if (contactBadge == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.deleteConfirmation;
      Button deleteConfirmation = rootView.findViewById(id);
      if (deleteConfirmation == null) {
        break missingId;
      }

      id = R.id.preview;
      TextView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.sender;
      TextView sender = rootView.findViewById(id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.star;
      ImageView star = rootView.findViewById(id);
      if (star == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.trustedImage;
      ImageView trustedImage = rootView.findViewById(id);
      if (trustedImage == null) {
        break missingId;
      }

      id = R.id.unreadMark;
      ImageView unreadMark = rootView.findViewById(id);
      if (unreadMark == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException unless the layout's root is a LinearLayout.
      return new MailListItemBinding((LinearLayout) rootView, attachment, contactBadge, date,
          deleteConfirmation, preview, sender, star, subject, trustedImage, unreadMark);
    }
    // id keeps the failed lookup's ID, and getResourceName turns it into package:id/name; when
    // only the last lookup fails, the message ends in id/unreadMark.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
