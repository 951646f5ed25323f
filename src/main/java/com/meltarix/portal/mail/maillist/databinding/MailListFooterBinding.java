/*
 * View binding for the mail_list_footer layout, a FrameLayout that holds a load-more button and a
 * progress bar. inflate builds the tree and passes its root to bind, which keeps both views or
 * throws when one is missing.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.mail.maillist.R;

/**
 * View binding for the footer under the list; every field is resolved once in bind and is never
 * null afterwards.
 */
public final class MailListFooterBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button footerLoadMore;

  @NonNull
  public final ProgressBar footerProgress;

  private MailListFooterBinding(@NonNull FrameLayout rootView, @NonNull Button footerLoadMore,
      @NonNull ProgressBar footerProgress) {
    this.rootView = rootView;
    this.footerLoadMore = footerLoadMore;
    this.footerProgress = footerProgress;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.mail_list_footer, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListFooterBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.footerLoadMore;
      // findViewById checks the root itself and then its descendants for the ID.
      Button footerLoadMore = rootView.findViewById(id);
      if (footerLoadMore == null) {
        break missingId;
      }

      id = R.id.footerProgress;
      ProgressBar footerProgress = rootView.findViewById(id);
      if (footerProgress == null) {
        break missingId;
      }

      // The cast holds only when the layout's root is a FrameLayout; otherwise it throws a
      // ClassCastException.
      return new MailListFooterBinding((FrameLayout) rootView, footerLoadMore, footerProgress);
    }
    // getResourceName gives the full package:id/name form; if only the progress bar is absent, the
    // message ends in id/footerProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
