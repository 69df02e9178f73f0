/*
 * Forwards one image, passed in the "CONTENT" extra, to friends shown in a list as private IM
 * image messages sent through IMCenter. In RADIO mode, tapping a friend opens a confirm dialog for
 * that one friend. The function button moves to MULTISELECT, where taps toggle checks recorded in
 * map by list position. Once something is checked, the button becomes SEND and opens a dialog that
 * sends to every checked friend. The shared field btnFunction decides how clicks behave. A loading
 * dialog covers a group send, and both paths end in a tip dialog whose OK button closes the
 * activity.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.ImageItemAdapter;
import com.lanmerel.femv2.adapter.TranslateAdapter;
import com.lanmerel.femv2.model.tech.TranslateInfo;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.SearchEditText;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.URLUtil;
import com.lanmerel.log.FLog;

import io.rong.imkit.IMCenter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 技师转发
 */

public class TranslateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private static final String TAG = TranslateActivity.class.getName();
    public SearchEditText filterEt;
    public ImageView settingImg;
    public ListView mFriendList;
    /**
     * Confirm dialog for a single friend, kept in a field so that opening a new one first cancels
     * the old one.
     */
    Dialog imgDialog;
    TranslateAdapter adapter;
    ImageItemAdapter imgAdapter;
    /**
     * Image being forwarded, read from the "CONTENT" extra in onCreate. Both send dialogs read its
     * local and thumbnail URIs, so it must be present before any friend is tapped or the send
     * button is used.
     */
    ImageMessage forwardImage;
    Context mContext;
    /**
     * Values of btnFunction: RADIO sends to the one tapped friend, MULTISELECT toggles checks with
     * none set yet, and SEND means at least one friend is checked and the button sends to them.
     */
    final int RADIO = 0;
    final int MULTISELECT = 1;
    final int SEND = 2;
    int btnFunction = RADIO;
    public Button functionBtn;

    /**
     * Intent extra keys, and the type values stored under RESEND_TYPE, that onCreate reads into
     * the resend fields below.
     */
    public static final int RESEND_TYPE_TXT = 0;
    public static final int RESEND_TYPE_IMG = 1;
    public static final int RESEND_TYPE_FILE = 2;
    public static final String RESEND_TYPE = "resend_type";
    public static final String RESEND_TEXT = "resend_text";
    public static final String RESEND_TARGET_ID = "resend_target_id";
    public static final String RESEND_FILE_PATH = "resend_file_path";

    private String resendTargetId = null;
    private String resendFilePath = null;
    private String resendText = null;
    private int resendType = RESEND_TYPE_TXT;

    public void setBtnFunction(int btnFunction) {
        this.btnFunction = btnFunction;
    }

    public int getBtnFunction() {
        return btnFunction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        initView();
        resendType = getIntent().getIntExtra(RESEND_TYPE, RESEND_TYPE_TXT);
        resendTargetId = getIntent().getStringExtra(RESEND_TARGET_ID);
        resendFilePath = getIntent().getStringExtra(RESEND_FILE_PATH);
        // The text extra is read only for the text type, so resendText stays null for image and
        // file requests.
        if (resendType == RESEND_TYPE_TXT) {
            resendText = getIntent().getStringExtra(RESEND_TEXT);
        }
        mContext = this;
        adapter = new TranslateAdapter(mContext);
        imgAdapter = new ImageItemAdapter(mContext);
        settingImg.setOnClickListener(this);
        functionBtn.setOnClickListener(this);
        mFriendList.setAdapter(adapter);
        mFriendList.setOnItemClickListener(this);
        forwardImage = getIntent().getParcelableExtra("CONTENT");
        getFriendList();
    }

    public void initView() {
        settingImg = (ImageView) findViewById(R.id.setting_back);
        filterEt = (SearchEditText) findViewById(R.id.filter_edit);
        mFriendList = (ListView) findViewById(R.id.friend_list);
        functionBtn = (Button) findViewById(R.id.functionBtn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.functionBtn:
                // The label names the mode the next press returns to. Entering MULTISELECT sets it
                // to "radio", and going back to RADIO sets it to "multiselect".
                if (btnFunction == RADIO) {
                    functionBtn.setText(getString(R.string.radio));
                    setBtnFunction(MULTISELECT);
                    // notifyDataSetChanged redraws the rows so the adapter's new multiselect flag
                    // shows on the visible items.
                    adapter.setMultiselect(true);
                    adapter.notifyDataSetChanged();
                } else if (btnFunction == MULTISELECT) {
                    functionBtn.setText(getString(R.string.multiselect));
                    setBtnFunction(RADIO);
                    adapter.setMultiselect(false);
                    adapter.notifyDataSetChanged();
                } else if (btnFunction == SEND) {
                    // Keys are list positions, so they index the adapter directly. For example,
                    // entries {0:true, 3:false, 5:true} send to items 0 and 5.
                    List<TranslateInfo> list = new ArrayList<>();
                    for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                        if (entry.getValue()) {
                            int key = entry.getKey();
                            list.add(adapter.getItem(key));
                        }
                    }
                    showMultiSelectSendDialog(list);
                }
                break;
        }
    }

    /**
     * Check state keyed by list position. Unchecked friends stay in the map with false, so the
     * loops count true values instead of using size().
     */
    Map<Integer, Boolean> map = new ConcurrentHashMap<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside RADIO mode, a tap toggles a check, and this continues in SEND mode too, because
        // every non-RADIO value takes the else branch.
        if (btnFunction == RADIO) {
            showSendImgDialog(adapter.getItem(position));
        } else {
            int size = 0;
            for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                if (entry.getValue()) {
                    size++;
                }
            }
            // Caps the selection at eight. With eight checked, tapping an unchecked friend only
            // shows the toast, while tapping a checked one still unchecks it.
            if (size == 8 && !adapter.getItem(position).isCheck()) {
                ToastUtil.showTipMessage(mContext, "最多选九个好友发送");
                return;
            }
            TranslateInfo technician = adapter.getItem(position);
            // The adapter item's flag drives the row display, and the map mirrors it for counting
            // and for collecting recipients.
            technician.setCheck(!technician.isCheck());
            adapter.notifyDataSetChanged();
            map.put(position, technician.isCheck());
            // Recount after the toggle to relabel the button. Going from 2 to 3 checked shows
            // send(3) in SEND mode, and unchecking the last one returns to MULTISELECT.
            int l = 0;
            for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                if (entry.getValue()) {
                    l++;
                }
            }
            if (l > 0) {
                functionBtn.setText(getString(R.string.send) + "(" + l + ")");
                setBtnFunction(SEND);
            } else {
                functionBtn.setText(getString(R.string.multiselect));
                setBtnFunction(MULTISELECT);
            }

        }
    }

    private void getFriendList() {
    }


    Dialog multiDialog;

    /**
     * Shows the chosen friends in a grid above the image thumbnail. Send closes this dialog, opens
     * the loading dialog and starts one send per friend, each with its own callback.
     */
    private void showMultiSelectSendDialog(final List<TranslateInfo> infos) {
        // Cancel any earlier group dialog so only one is on screen.
        if (multiDialog != null) {
            multiDialog.cancel();
            multiDialog = null;
        }
        multiDialog = new Dialog(mContext, R.style.CustomDialog);
        View api_view = getLayoutInflater().inflate(
                R.layout.dialog_multiselect_imgsend, null);
        GridView iconGv = (GridView) api_view.findViewById(R.id.iconGv);
        ImageView contentImg = (ImageView) api_view.findViewById(R.id.contentImg);
        TextView cancleTv = (TextView) api_view.findViewById(R.id.cancleTv);
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiDialog.cancel();
            }
        });
        TextView sendTv = (TextView) api_view.findViewById(R.id.sendTv);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiDialog.cancel();
                showLoadDialog();
                ImageMessage reImg = ImageMessage.obtain(forwardImage.getThumUri(), forwardImage.getLocalUri(), true);
                for (TranslateInfo data : infos) {
                    ImageMessage content = ImageMessage.obtain(Uri.parse("file://" + forwardImage.getLocalUri()), true);
                    Message message = Message.obtain(data.getUid(), Conversation.ConversationType.PRIVATE, content);
                    IRongCallback.ISendMediaMessageCallback callback = new IRongCallback.ISendMediaMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onProgress(Message message, int i) {
                        }

                        @Override
                        public void onCanceled(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                            // sendCount counts finished sends, whether they succeed or fail. When
                            // it equals infos.size(), the loading dialog closes and the tip
                            // appears. Starting from 0 with three friends, the third callback to
                            // arrive does this.
                            sendCount++;
                            if (sendCount == infos.size()) {
                                closeDialog();
                                showTip();
                            }
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            FLog.testLog(TAG, "---sendMediaMessage-----》》onError");
                            // Errors are counted too, so the loading dialog still closes when some
                            // sends fail.
                            sendCount++;
                            if (sendCount == infos.size()) {
                                closeDialog();
                                showTip();
                            }
                        }
                    };
                    IMCenter.getInstance().sendMediaMessage(message, null, null, callback);
                }
            }
        });
        // The grid adapter receives the same list that the send loop iterates.
        imgAdapter.setData(infos);
        iconGv.setAdapter(imgAdapter);
        contentImg.setImageURI(forwardImage.getThumUri());
        multiDialog.setContentView(api_view);
        // Width comes from the x900 dimension and height wraps the content. The same sizing is
        // used for the single-friend dialog.
        WindowManager.LayoutParams params = multiDialog.getWindow()
                .getAttributes();
        params.width = (int) getResources().getDimension(
                R.dimen.x900);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        multiDialog.getWindow().setAttributes(
                params);
        multiDialog.show();
    }

    /**
     * Confirm dialog for one friend, showing their portrait, nickname and the image thumbnail.
     * Send closes it and sends the image straight away, with no loading dialog.
     */
    private void showSendImgDialog(final TranslateInfo info) {
        if (imgDialog != null) {
            imgDialog.cancel();
            imgDialog = null;
        }
        imgDialog = new Dialog(mContext, R.style.CustomDialog);
        View api_view = getLayoutInflater().inflate(
                R.layout.dialog_imgsend, null);
        TextView cancleTv = (TextView) api_view.findViewById(R.id.cancleTv);
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDialog.cancel();
            }
        });
        TextView sendTv = (TextView) api_view.findViewById(R.id.sendTv);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDialog.cancel();
                ImageMessage content = ImageMessage.obtain(Uri.parse("file://" + forwardImage.getLocalUri()), true);
                Message message = Message.obtain(info.getUid(), Conversation.ConversationType.PRIVATE, content);
                IRongCallback.ISendMediaMessageCallback callback = new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        FLog.testLog(TAG, "---sendMediaMessage-----》》onAttached");
                    }

                    @Override
                    public void onProgress(Message message, int i) {
                        FLog.testLog(TAG, "---sendMediaMessage-----》》onProgress");
                    }

                    @Override
                    public void onCanceled(Message message) {
                        FLog.testLog(TAG, "---sendMediaMessage-----》》onCanceled");
                    }

                    @Override
                    public void onSuccess(Message message) {
                        FLog.testLog(TAG, "---sendMediaMessage-----》》onSuccess");
                        // Success and error both show the same tip, and its OK button finishes the
                        // activity.
                        showTip();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        FLog.testLog(TAG, "---sendMediaMessage-----》》onError");
                        showTip();
                    }
                };
                IMCenter.getInstance().sendMediaMessage(message, null, null, callback);
            }
        });
        ImageView iconImg = (ImageView) api_view.findViewById(R.id.iconImg);

        // Picasso loads the portrait from the URL built by URLUtil, showing pictures_no while
        // loading and if the load fails.
        Picasso.with(mContext)
                .load(URLUtil.getDownloadPortraitUrl(this, info.getIcon()))
                .placeholder(R.mipmap.pictures_no)
                .error(R.mipmap.pictures_no)
                .into(iconImg);
        TextView nickNameTv = (TextView) api_view.findViewById(R.id.nickNameTv);
        nickNameTv.setText(info.getNickName());
        ImageView contentImg = (ImageView) api_view.findViewById(R.id.contentImg);
        contentImg.setImageURI(forwardImage.getThumUri());
        // Not cancelable, so the back key and outside taps do nothing; only Cancel or Send close
        // the dialog.
        imgDialog.setCancelable(false);
        imgDialog.setContentView(api_view);
        WindowManager.LayoutParams params = imgDialog.getWindow()
                .getAttributes();
        params.width = (int) getResources().getDimension(
                R.dimen.x900);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        imgDialog.getWindow().setAttributes(
                params);
        imgDialog.show();
    }

    Dialog loadDialog;

    private void showLoadDialog() {
        // Close any open loading dialog first, so repeated calls replace it instead of stacking
        // dialogs.
        closeDialog();
        loadDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_process, null);
        TextView textView = (TextView) view.findViewById(R.id.hex_process_tv);
        ImageView spinnerImage = (ImageView) view.findViewById(R.id.hex_process_img);
        textView.setText(getString(R.string.sending));
        loadDialog.setContentView(view);
        WindowManager.LayoutParams params = loadDialog.getWindow().getAttributes();
        params.width = (int) mContext.getResources().getDimension(R.dimen.x750);
        params.height = (int) mContext.getResources().getDimension(R.dimen.y550);
        loadDialog.getWindow().setAttributes(params);
        // The spinner image's background must be an AnimationDrawable, or this cast throws. The
        // animation is started before the dialog is shown.
        AnimationDrawable spinner = (AnimationDrawable) spinnerImage.getBackground();
        spinner.start();
        loadDialog.show();
    }

    /**
     * Does nothing when no loading dialog is open, which lets showLoadDialog call it
     * unconditionally.
     */
    private void closeDialog() {
        if (loadDialog != null) {
            loadDialog.cancel();
            loadDialog = null;
        }
    }

    Dialog tipDialog;
    /**
     * Finished-send counter shared by every callback of a group send.
     */
    int sendCount;

    /**
     * Final notice after sending, with its cancel button hidden. It is not cancelable, so its OK
     * button is the only way to close it, and that button also finishes the activity.
     */
    private void showTip() {
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        tipDialog = new Dialog(mContext,
                R.style.CustomProgressDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
        TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
        tipTv.setText(getString(R.string.sendOver));
        Button continueBtn = (Button) view.findViewById(R.id.continueBtn);
        continueBtn.setText(mContext.getResources().getString(R.string.sure));
        View cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.GONE);
        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                tipDialog = null;
                finish();
            }
        });
        tipDialog.setContentView(view);
        WindowManager.LayoutParams params = tipDialog.getWindow()
                .getAttributes();
        params.width = (int) getResources().getDimension(
                R.dimen.x750);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        tipDialog.getWindow().setAttributes(
                params);
        tipDialog.setCancelable(false);
        tipDialog.show();
    }

    /**
     * Runs before onCreate, so the base context passes through YhContextWrapper with the language
     * from LanguageChange before the layout and strings are loaded.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(YhContextWrapper.wrap(context, LanguageChange.getLanguage()));
    }
}
