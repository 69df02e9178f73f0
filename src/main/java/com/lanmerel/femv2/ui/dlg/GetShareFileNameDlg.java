/*
 * Collects a file name from the user and checks it before reporting OK_POSITION to the caller's
 * listener. The full constructor replaces the OK button's click handler, which runs these steps in
 * order. It hides the keyboard and trims the input, then rejects an empty name. It can require one
 * of the given suffixes. When a file with that name already exists under rootDir, it asks for
 * overwrite confirmation in a nested prompt dialog before reporting. getFileName returns the
 * trimmed text that the handler last stored.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolUtils;
import com.lanmerel.femv2.xml.FileUtil;

import java.util.List;

public class GetShareFileNameDlg extends InputDlg {

  /**
   * Holds the overwrite prompt so that its two button handlers, created before the prompt exists,
   * can dismiss it once it is shown.
   */
  private Dialog dialog = null;



  public GetShareFileNameDlg(Context context) {
    super(context);
  }

  public GetShareFileNameDlg(final Context context, int themeResId) {
    super(context, themeResId);
  }

  protected GetShareFileNameDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public GetShareFileNameDlg(final Context context, String title, String defValue, final String rootDir, final List<String> suffixList, final boolean isNeedSuffix, final boolean isSuffixIgnoreCase, final DialogInterface.OnClickListener onClickListener) {
    super(context, title, defValue, onClickListener);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hiddenKeyboard();
        // The text is stored trimmed, so '  a.txt ' is checked and returned as 'a.txt'; an entry
        // of only spaces becomes empty and is rejected below.
        inputStr = inputText.getText().toString().trim();
        if (inputStr.length() < 1) {
          ToastUtil.showTipMessage(mContext, context.getString(R.string.fileNameCannotBeNull));
          return;
        }

        if (isNeedSuffix) {
          boolean valid = FileUtils.isValidateSuffix(inputStr, suffixList, isSuffixIgnoreCase);
          if (!valid) {
            ToastUtil.showTipMessage(mContext, mContext.getString(R.string.suffixMustIncludeByBelowLs, ToolUtils.list2String(suffixList, ", ")));
            return;
          }
        }

        // The path is built by direct concatenation, so rootDir needs its trailing separator for
        // this check to look inside that directory.
        if (FileUtil.ExistFile(rootDir + inputStr)) {
          dialog = PromptDlg.GetPromptDlg(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.isCoveredFile), mContext.getString(R.string.no), mContext.getString(R.string.yes), false, false,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Choosing no only closes the prompt; the name dialog stays open for another
                  // entry.
                  dialog.dismiss();
                }
              },
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialog.dismiss();

                  // Overwrite confirmed: reports OK_POSITION, the same as the no-conflict path below.
                  if (onClickListener != null) {
                    onClickListener.onClick(GetShareFileNameDlg.this, OK_POSITION);
                  }
                }
              }
          );

          dialog.show();
          return;
        }

        // This handler does not dismiss the name dialog itself; closing it after OK is left to the
        // listener.
        if (onClickListener != null) {
          onClickListener.onClick(GetShareFileNameDlg.this, OK_POSITION);
        }
      }
    });
  }

  public String getFileName() {
    return super.getInputStr();
  }
}
