package com.lanmerel.femv2.ui.dlg;

/**
 * Reports which button btnIndex was tapped on dialog dlgId of type dlgType, with any reply strings in args.
 */
public interface IDlgBtnSelCallback {
    void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args);
}
