/*
 * Binds the activity_youtube_player layout: inflate builds the view tree, optionally attaches it,
 * then passes it to bind, which finds the yt_webview child and stores it with the root. Callers
 * use getRoot as the content view and ytWebview to drive the page.
 */
package com.ixtelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtelor.R;

public final class ActivityYoutubePlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView ytWebview;

  private ActivityYoutubePlayerBinding(@NonNull FrameLayout rootView,
      @NonNull WebView ytWebview) {
    this.rootView = rootView;
    this.ytWebview = ytWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityYoutubePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYoutubePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the root is added by hand below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_youtube_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYoutubePlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing WebView breaks out of this labeled block with id still set, so the code after it
    // can name the absent resource; the root must be a FrameLayout or the cast throws.
    missingId: {
      id = R.id.yt_webview;
      WebView ytWebview = ViewBindings.findChildViewById(rootView, id);
      if (ytWebview == null) {
        break missingId;
      }

      return new ActivityYoutubePlayerBinding((FrameLayout) rootView, ytWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
