/*
 * Single-button message dialog with a title, optional content text and a close button, configured
 * through its Builder. The Builder writes directly into the fields of the one dialog it creates.
 * Nothing reaches the views until show(), which first lets Dialog build the content view through
 * onCreate. It then copies the stored settings onto the title, content and close views. Tapping
 * close calls the sure listener with which = 1 and leaves dismissing to that listener.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.StringUtils;

public class IconTitleDialog extends Dialog {

  /**
   * These hold color resource ids, not color values: show passes them to getColor and treats 0 as
   * unset.
   */
  private int titleTextColor;
  private int sureTextColor;
  private Typeface mTypeface;
  private String mTitle;
  private String positiveText;
  private OnSureClickListener mPositiveListener;
  private TextView mTvTitleName;
  private TextView mClose;
  private String tvContentText;
  private TextView mTvContent;
  /**
   * Defaults to false, so the content line stays hidden unless the Builder's setTvContent(true) is
   * called, even when content text was set.
   */
  private boolean isTvContentShow;
  private OnCheckClickListener mCheckClickListener;

  public IconTitleDialog(Context context) {
    super(context, R.style.checkboxDlgStyle);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views are only looked up here; their text and listeners are applied in show(IconTitleDialog)
    // each time the dialog is shown.
    setContentView(R.layout.layout_icon_title_dialog);

    mTvTitleName = (TextView) findViewById(R.id.tv_title_name);
    mTvContent = (TextView) findViewById(R.id.tv_content);
    mClose = (TextView) findViewById(R.id.tv_close);
  }

  @Override
  public void show() {
    // super.show() must run first because on the first show it triggers onCreate, which binds the
    // views that the next call writes to.
    super.show();
    show(this);
  }

  @Override
  public boolean isShowing() {
    return super.isShowing();
  }

  private void show(final IconTitleDialog iconTitleDialog) {
    if (iconTitleDialog.titleTextColor > 0) {
      mTvTitleName.setTextColor(getContext().getResources().getColor(iconTitleDialog.titleTextColor));
    }
    if (iconTitleDialog.sureTextColor > 0) {
      mClose.setTextColor(getContext().getResources().getColor(iconTitleDialog.sureTextColor));
    }

    if (iconTitleDialog.mTypeface != null) {
      mClose.setTypeface(iconTitleDialog.mTypeface);
    }

    // An empty or missing string leaves the layout's own text in place instead of clearing it.
    if (!StringUtils.isEmpty(iconTitleDialog.mTitle)) {
      mTvTitleName.setText(iconTitleDialog.mTitle);
    }
    if (!StringUtils.isEmpty(iconTitleDialog.positiveText)) {
      mClose.setText(iconTitleDialog.positiveText);
    }

    if (!StringUtils.isEmpty(iconTitleDialog.tvContentText)) {
      mTvContent.setText(iconTitleDialog.tvContentText);
    }

    if (iconTitleDialog.isTvContentShow) {
      mTvContent.setVisibility(View.VISIBLE);
    } else {
      mTvContent.setVisibility(View.GONE);
    }
    mClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The close view does not dismiss the dialog; the listener receives the dialog and the
        // fixed value 1 and decides what to do.
        if (iconTitleDialog.mPositiveListener != null) {
          iconTitleDialog.mPositiveListener.onSureClick(iconTitleDialog, 1);
        }
      }
    });
  }

  public interface OnCheckClickListener {

    void onCheck(boolean isCheck);
  }

  public interface OnNegativeClickListener {

    void cancel(IconTitleDialog dialog);
  }

  public interface OnSureClickListener {

    void onSureClick(IconTitleDialog dialog, int which);
  }

  public static class Builder {

    /**
     * Each Builder owns one dialog from construction on, so its setters, create and show all act
     * on that same instance.
     */
    private IconTitleDialog mIconTitleDialog;

    public Builder(Context context) {
      mIconTitleDialog = new IconTitleDialog(context);
    }

    public Builder setTitle(String title) {
      mIconTitleDialog.mTitle = title;
      return this;
    }

    public Builder setPositiveButton(IconTitleDialog.OnSureClickListener positiveListener) {
      mIconTitleDialog.mPositiveListener = positiveListener;
      return this;
    }

    public Builder setPositiveButton(String positiveText, IconTitleDialog.OnSureClickListener positiveListener) {
      mIconTitleDialog.mPositiveListener = positiveListener;
      mIconTitleDialog.positiveText = positiveText;
      return this;
    }

    public Builder setTitleTextColor(int color) {
      mIconTitleDialog.titleTextColor = color;
      return this;
    }

    public Builder setSureTextColor(int sureTextColor) {
      mIconTitleDialog.sureTextColor = sureTextColor;
      return this;
    }

    public Builder setTvContent(String content) {
      mIconTitleDialog.tvContentText = content;
      return this;
    }

    public Builder setTvContent(boolean isShow) {
      mIconTitleDialog.isTvContentShow = isShow;
      return this;
    }

    /**
     * Setters called after this take effect only on the next show, because values are copied to
     * the views there.
     */
    public void show() {
      mIconTitleDialog.show();
    }

    public IconTitleDialog create() {
      // Dialog.create runs onCreate and builds the content view without showing the dialog.
      mIconTitleDialog.create();
      return mIconTitleDialog;
    }

    public void dismiss() {
      mIconTitleDialog.dismiss();
    }

    public boolean isShowing() {
      return mIconTitleDialog.isShowing();
    }

    public Window getWindow() {
      return mIconTitleDialog.getWindow();
    }
  }
}
