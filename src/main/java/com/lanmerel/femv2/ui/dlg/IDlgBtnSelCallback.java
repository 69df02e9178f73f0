package com.lanmerel.femv2.ui.dlg;

/**
 * Reports which button was tapped for request nAskID, with any reply strings in ars.
 */
public interface IDlgBtnSelCallback {
    void dlgTapBtn(long nAskID, int nBtnIdx, int nReplyLen, String... ars);
}
