/*
 * View binding for the mail_list_inbox_item layout, the row that an inbox ad takes. inflate builds
 * the tree and hands its root to bind, which collects the ad label, contact badge, sender and
 * subject views under a LinearLayout root, or throws for the first one it cannot find.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.mail.maillist.R;

/**
 * View binding for an inbox-ad row of the list; every field is resolved once in bind and is
 * never null afterwards.
 */
public final class MailListInboxItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adLabel;

  @NonNull
  public final ImageView contactBadge;

  @NonNull
  public final TextView sender;

  @NonNull
  public final TextView subject;

  private MailListInboxItemBinding(@NonNull LinearLayout rootView, @NonNull TextView adLabel,
      @NonNull ImageView contactBadge, @NonNull TextView sender, @NonNull TextView subject) {
    this.rootView = rootView;
    this.adLabel = adLabel;
    this.contactBadge = contactBadge;
    this.sender = sender;
    this.subject = subject;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListInboxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation, so the view returned is the row's root, and bind gets that
    // root rather than the parent.
    View root = inflater.inflate(R.layout.mail_list_inbox_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListInboxItemBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.adLabel;
      // Found by ID anywhere in the row's tree; if two views shared an ID, findViewById returns
      // the first one it meets.
      TextView adLabel = rootView.findViewById(id);
      if (adLabel == null) {
        break missingId;
      }

      id = R.id.contactBadge;
      ImageView contactBadge = rootView.findViewById(id);
      if (contactBadge == null) {
        break missingId;
      }

      id = R.id.sender;
      TextView sender = rootView.findViewById(id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails this cast.
      return new MailListInboxItemBinding((LinearLayout) rootView, adLabel, contactBadge, sender,
          subject);
    }
    // Only reached through a break, with id still holding the failed lookup; if adLabel and
    // contactBadge were found but sender was not, that is R.id.sender.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
