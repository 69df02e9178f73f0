/*
 * Fills the About screen with an app version label and a resource version number that
 * Util.getResVersionNumber reads from version.txt in the current language's CCDP_Web folder. The
 * build-time row is always hidden, and llBeian is shown only when that language folder name
 * contains "cn". The back key is swallowed, so only onClickBackImg closes the screen.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.Util;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {

  private static final String TAG = "AboutActivity";
  private LinearLayout llBeian;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    llBeian = findViewById(R.id.ll_beian);
    TextView activityTitle = findViewById(R.id.activity_title);
    activityTitle.setText(getResources().getString(R.string.about));
    // 版本信息
    String resVersionPath =
        FileUtils.combinePath(
            new String[] {
              AppFolderDef.getPath("CCDP_Web"),
              LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
              "version.txt"
            });
    // The path is CCDP_Web/<language folder>/version.txt, joined by FileUtils.combinePath; the
    // number fills the about_version_res format.
    int resVersion = Util.getResVersionNumber(resVersionPath);
    String versionApp = getString(R.string.about_version_app, "3.0.165");
    String versionRes = getString(R.string.about_version_res, resVersion);
    findViewById(R.id.ll_build_time).setVisibility(View.GONE);
    TextView tvVersionApp = findViewById(R.id.versionApp);
    tvVersionApp.setText(versionApp);
    TextView tvVersionRes = findViewById(R.id.versionRes);
    tvVersionRes.setText(versionRes);

    if (LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()).contains("cn")) {
      llBeian.setVisibility(View.VISIBLE);
    } else {
      llBeian.setVisibility(View.GONE);
    }
  }

  /**
   * Does not call super, so pressing back leaves the screen open.
   */
  @Override
  public void onBackPressed() {
  }

  /**
   * 返回
   */
  public void onClickBackImg(View view) {
    finish();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Runs before onCreate, so every resource lookup there goes through the context that
    // YhContextWrapper builds for the stored language.
    super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
  }
}
