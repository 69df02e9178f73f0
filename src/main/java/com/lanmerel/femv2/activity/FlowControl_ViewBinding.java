/*
 * Binds the WebView and a full-screen FrameLayout container of FlowControl and drops both
 * references on unbind; a second unbind throws.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class FlowControl_ViewBinding implements Unbinder {
  private FlowControl target;

  public FlowControl_ViewBinding(FlowControl target) {
    this(target, target.getWindow().getDecorView());
  }

  public FlowControl_ViewBinding(FlowControl target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.flowWeb, "field 'mWebView'", WebView.class);
    // This lookup is required like the WebView one, so the layout must declare
    // webViewFullScreenContainer as a FrameLayout or a subclass of it, or construction throws.
    target.webViewFullScreenContainer = Utils.findRequiredViewAsType(source, R.id.webViewFullScreenContainer, "field 'webViewFullScreenContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    FlowControl target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.webViewFullScreenContainer = null;
  }
}
