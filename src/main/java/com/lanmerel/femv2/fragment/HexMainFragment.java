/*
 * Runs a hex editor screen. It loads chip data from a .yh or .bin file, or receives it from the
 * host activity through openHexEditor, and shows it row by row through HexAdapter. Menu taps, key
 * presses from the custom hex keyboard, dialog button callbacks and activity results all meet in
 * this fragment. The field nextStep holds the pending action while a save prompt, file manager or
 * contact picker is open, and the result handlers read it to carry that action on. Addresses are
 * counted in hex characters (nibbles), with 32 per row, so a byte address is half of a nibble
 * address. Saving, sharing and device work go through FileUtils, the Rong IM client and the
 * HexEditorActivity that hosts the fragment.
 */
package com.lanmerel.femv2.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.FileManagerActivity;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.SessionListActivity;
import com.lanmerel.femv2.adapter.HexAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.model.hex.KeyPress;
import com.lanmerel.femv2.model.hex.MenuDrawItem;
import com.lanmerel.femv2.model.hex.MenuItemIdDef;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.IRongCloudListener;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.support.HexCarArg;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.ui.HexKeyboard;
import com.lanmerel.femv2.ui.HexMenuView;
import com.lanmerel.femv2.ui.dlg.BasicDlg;
import com.lanmerel.femv2.ui.dlg.DevSelectDlg;
import com.lanmerel.femv2.ui.dlg.HexAddrSelectDlg;
import com.lanmerel.femv2.ui.dlg.HexFillDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.Input2Dlg;
import com.lanmerel.femv2.ui.dlg.MoreBtnDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.HexParse;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.Utility;
import com.lanmerel.femv2.utils.VeDate;
import com.lanmerel.log.FLog;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.XML;

/**
 * Acts as the callback target for dialogs, the adapter, the keyboard, the menu view and Rong cloud
 * events, so all user input arrives in this one object.
 */
public class HexMainFragment extends Fragment implements IDlgBtnSelCallback, HexAdapter.IHexAdapterCallback
        , HexKeyboard.IHexKeyboardCallback, HexMenuView.IMenuItemTap, IRongCloudListener {
    /**
     * The default save suffix is the same as the .yh load suffix, so files saved by default can be
     * opened again through the load filter.
     */
    private static final String FILE_SUFFIX_SAVE_DEF = ".yh";
    private static final String FILE_SUFFIX_YH = ".yh";
    private static final String FILE_SUFFIX_BIN = ".bin";
    /**
     * Block saves take the default file name with its extension swapped for this suffix, so
     * "chip_123.yh" becomes "chip_123_bk.yh".
     */
    private static final String FILE_SUFFIX_BLOCK = "_bk.yh";

    /**
     * Request codes for startActivityForResult. onActivityResult tells the file-manager save-as,
     * file-manager select and contact-picker results apart by these codes.
     */
    private static final int FILE_MANAGER_SAVE_AS_REQ_CODE = 0x0100;
    private static final int FILE_MANAGER_SELECT_REQ_CODE = 0x0101;
    private static final int SELECT_SHARE_OBJ_REQ_CODE = 0x0110;

    /**
     * Keys of the three buttons in the save prompt built by showSaveReqDlg. dlgTapBtn receives
     * these keys as btnIndex.
     */
    private static final int FILE_REQ_SAVE_DLG_BTN_INDEX_SAVE = 1;
    private static final int FILE_REQ_SAVE_DLG_BTN_INDEX_NOT_SAVE = 2;
    private static final int FILE_REQ_SAVE_DLG_BTN_INDEX_CANCEL = 3;

    /**
     * Pending actions stored in nextStep while the save prompt or file manager is open. They run
     * in processUserReply or onActivityResult.
     */
    private static final int SAVE_REQ_EXIT_ACTIVITY = 0;
    private static final int SAVE_REQ_READ_DATA_FROM_DEV = 1;
    private static final int SAVE_REQ_SELECT_DEVICE = 2;
    private static final int SAVE_REQ_LOAD_FILE = 3;
    private static final int SAVE_REQ_SHARE_FILE = 4;
    private static final int SAVE_REQ_SAVE_AS = 5;
    private static final int SAVE_REQ_DO_NOTHING = 6;
    private static final int SAVE_REQ_FILL_WITH_FILE = 7;

    /**
     * Shares the nextStep field with the SAVE_REQ values. Those use 0 to 7 and these use -1, 8 and
     * 9, so no two values collide.
     */
    private static final int NEXT_STEP_NULL = -1;
    private static final int NEXT_STEP_SHARE_FILE = 8;
    private static final int NEXT_STEP_START_CONVERSATION = 9;

    private HexAdapter mHexAdapter;
    private HexKeyboard mKeyboard;
    private HexMenuView hexMenuView;
    private ListView mEditDataListView;
    private LinearLayout mBottomStatusView;
    private LinearLayout mBottomStatusEditPosView;

    /**
     * True while modify mode is on. exeModifyFun toggles it and passes it to the adapter through
     * edit.
     */
    private boolean mIsEditModel;
    public static final int LOAD_NORMAL = 0;

    @SuppressWarnings("unused")
    public static final String TAG = HexMainFragment.class.getSimpleName();

    private String mChipName;
    /**
     * Holds the bytes most recently serialised by the save-prompt path in dlgTapBtn. onCreateView
     * clears it.
     */
    private byte[] mSaveData;
    /**
     * Path of the file now shown. It decides the default save location and whether needSaveData
     * treats the data as unsaved. It is null or empty for unsaved data read from a device.
     */
    private String loadFilePath;
    private String saveBlockFilePath;

    /**
     * Last valid nibble index of the loaded data, or -1 when nothing is loaded. openHexEditor
     * derives it, and it bounds block ends and the defaults in the address dialogs.
     */
    private int mMaxAddr;
    private TextView fileNameTv;
    private TextView editPosition;
    /**
     * Pending follow-up action. It holds one of the SAVE_REQ_ or NEXT_STEP_ constants, and a
     * cancelled activity result resets it to NEXT_STEP_NULL.
     */
    private int nextStep;//下一步的行为
    private String shareFilePath;
    private LinearLayout mBlockSelectLayout;
    private TextView mBlockSelectStartTv;
    private TextView mBlockSelectEndTv;
    /**
     * The block bounds are nibble addresses and are -1 when unset. exeBlockStartSelectFun and
     * exeBlockEndSelectFun round them down to an even value so that each marks the start of a
     * byte.
     */
    private int mBlockSelEndAddr;
    private int mBlockSelStartAddr;
    private boolean isBlockSelected; //是否有块选择
    /**
     * Nibble address of the focused cell, computed as row * 32 + column, so row 3 column 5 gives
     * 101. The keyboard handler splits it back with / 32 and % 32.
     */
    private int mBlockSelTemAddr;//临时选择地址

    public static HexMainFragment newInstance(Bundle args) {
        HexMainFragment fragment = new HexMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Extensions passed to the file manager as file_filter_list when picking a file to load or a
     * fill source.
     */
    private final ArrayList<String> LOAD_FILES_FILTER = new ArrayList<>(Arrays.asList(new String[]{FILE_SUFFIX_YH, FILE_SUFFIX_BIN}));

    /**
     * Static, so the most recently created view is what the static width getters and
     * enableEditorMenu read, even across fragment instances.
     */
    private static View mContentView;
    /**
     * Collapsed and expanded heights of the menu view. Entering modify mode animates from the
     * first to the second, which is twice as tall.
     */
    private int menuViewMinHeight;
    private int menuViewMaxHeight;
    /**
     * When true, the next openHexEditor call compares the incoming rows with the shown rows
     * instead of replacing them, and then clears the flag.
     */
    boolean isCheckDevData = false; //数据校验

    public boolean isCheckDevData() {
        return isCheckDevData;
    }

    public void setCheckDevData(boolean checkDevData) {
        isCheckDevData = checkDevData;
    }

    private Dialog mDialog;

    /**
     * Unread message count from the IM client. It drives the menu badge, and the friends menu
     * opens the session list instead of the contact picker when it is above zero.
     */
    private int friendMsgCount = 0;
    private boolean isEnableAccessDev = true;
    private boolean isFromJS = false;
    private boolean isFromWeb = false;
    private boolean isFileShared = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuViewMinHeight = (int) this.getResources().getDimension(R.dimen.hex_menu_height);
        menuViewMaxHeight = menuViewMinHeight * 2;

        final Bundle bnd = getArguments();
        if (null != bnd) {
            this.isFromJS = bnd.getBoolean("IS_JS_REQ");

            if (!this.isFromJS) {
                this.isFromWeb = true;
                this.loadFilePath = bnd.getString("FILESAVEPATH");
            }
        }

        this.isEnableAccessDev = !(this.isFromJS || this.isFromWeb);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Resets editing and block state on every view creation, because a recreated view starts
        // with an empty adapter.
        mSaveData = null;
        mIsEditModel = false;
        isCheckDevData = false;
        this.mBlockSelStartAddr = -1;
        this.mBlockSelEndAddr = -1;
        this.mBlockSelTemAddr = -1;

        View view = inflater.inflate(R.layout.fragment_hex_main, container, false);
        // Must be assigned before enableEditorMenu below, which looks views up through this static
        // field.
        mContentView = view;
        mBlockSelectLayout = view.findViewById(R.id.block_select_layout);
        mBlockSelectStartTv = view.findViewById(R.id.hex_select_start);
        mBlockSelectEndTv = view.findViewById(R.id.hex_select_end);
        hexMenuView = view.findViewById(R.id.hexMenuView);
        hexMenuView.setCallback(this);

        mKeyboard = view.findViewById(R.id.hex_keyboard);
        mKeyboard.setCallback(this);
        mHexAdapter = new HexAdapter(getContext());
        mHexAdapter.setCallback(this);
        mEditDataListView = view.findViewById(R.id.editDataList);
        mBottomStatusView = view.findViewById(R.id.bottomStatus);
        mBottomStatusEditPosView = view.findViewById(R.id.focus_position);
        editPosition = view.findViewById(R.id.edit_pos);
        fileNameTv = view.findViewById(R.id.data_origin);
        mEditDataListView.setAdapter(mHexAdapter);
        enableEditorMenu(false);

        switchKeyboard(false);

        this.setEnableAccessDev(this.isEnableAccessDev);

        // A web request opens the given file at once. A JS request or a plain launch starts empty
        // until the user loads a file or reads a device.
        if (this.isFromWeb) {
            this.loadFile(LOAD_NORMAL, this.loadFilePath);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mKeyboard.postDelayed(new Runnable() {
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (mKeyboard != null && isNeedShowKeyboard) {
                                mKeyboard.invalidate();
                                mKeyboard.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                friendMsgCount = count;
                // Passing null clears the badge, so a count of zero shows no tip.
                setFriendTipText(friendMsgCount > 0 ? String.valueOf(friendMsgCount) : null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        RongCloudWrapper.getInstance().addRongCloudListener(this);
    }

    /**
     * Set in onPause from the keyboard's visibility at that moment, and read by the delayed task
     * in onResume.
     */
    private boolean isNeedShowKeyboard;

    @Override
    public void onPause() {
        super.onPause();
        RongCloudWrapper.getInstance().removeRongCloudListener(this);
        if (mKeyboard != null) {
            isNeedShowKeyboard = mKeyboard.getVisibility() == View.VISIBLE;
            mKeyboard.setVisibility(View.GONE);
        }
    }

    public void setFriendTipText(String msg) {
        hexMenuView.setTipText(msg);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case FILE_MANAGER_SAVE_AS_REQ_CODE: {
                    // A block save returns the path of the block file, not of the edited file. The
                    // edited file's path is therefore taken only when no block is selected or when
                    // this result comes from a plain save-as.
                    if (!isBlockSelected || SAVE_REQ_SAVE_AS == nextStep) {
                        loadFilePath = data.getStringExtra("ret_file_path");
                    }
                    switch (nextStep) {
                        case SAVE_REQ_SAVE_AS: {
                            nextStep = NEXT_STEP_NULL;
                            // After a save-as the chosen file is loaded again, so the editor shows
                            // the new file and its name.
                            loadFile(LOAD_NORMAL, loadFilePath);
                        }
                        break;
                        case SAVE_REQ_DO_NOTHING: {
                            // A block save only records where the block went and leaves the editor
                            // on the current file.
                            saveBlockFilePath = data.getStringExtra("ret_file_path");
                        }
                        break;
                        case SAVE_REQ_SHARE_FILE: {
                            if (!isBlockSelected) {
                                // Without a block, the whole current file is shared. With a block,
                                // the newly written block file is shared, and the contact picker
                                // opens next with NEXT_STEP_SHARE_FILE pending.
                                shareFilePath = loadFilePath;
                            } else {
                                shareFilePath = data.getStringExtra("ret_file_path");
                            }
                            Intent intent = new Intent(getContext(), RongContactListActivity.class);
                            intent.putExtra("activity_type_key", RongContactListActivity.ACTIVITY_TYPE_SELECT);
                            intent.putExtra("orientation", 0);
                            intent.putExtra("title", this.getContext().getString(R.string.conversationSelect));
                            startActivityForResult(intent, SELECT_SHARE_OBJ_REQ_CODE);
                            nextStep = NEXT_STEP_SHARE_FILE;
                        }
                        break;
                        default: {
                            // For other pending steps, a file written by the file manager counts
                            // as saved: the modified flag is cleared and the label shows the new
                            // file name.
                            mHexAdapter.applyModify();
                            File mFile = new File(this.loadFilePath);
                            fileNameTv.setText(FileUtils.getFileName(mFile.getName()));
                            editPosition.setText(getContext().getString(R.string.hexPosUnmark));
                        }
                        break;
                    }
                }
                break;
                case FILE_MANAGER_SELECT_REQ_CODE: {
                    if (SAVE_REQ_FILL_WITH_FILE == this.nextStep) {
                        // The fill dialog went to the file manager to pick a source file. It
                        // reopens here with the remembered range and the picked path, and the
                        // break skips loading that file into the editor.
                        exeFillFun(firstAddressStr, secondAddressStr, data.getStringExtra("ret_file_path"));
                        nextStep = NEXT_STEP_NULL;
                        break;
                    } else {
                        this.loadFilePath = data.getStringExtra("ret_file_path");
                    }
                    this.loadFile(LOAD_NORMAL, this.loadFilePath);
                }
                break;
                case SELECT_SHARE_OBJ_REQ_CODE: {  // 选择发送会话
                    int selectType = data.getIntExtra("select_conversation_type_key", RongContactListActivity.CONVERSATION_TYPE_USER);
                    // A select type of CONVERSATION_TYPE_USER, which is also the value when the extra is
                    // missing, means a private chat. Any other value means a group.
                    Conversation.ConversationType conversationType =
                            ((RongContactListActivity.CONVERSATION_TYPE_USER == selectType) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.GROUP);

                    // The same picker result either sends the pending share file or opens a chat,
                    // depending on which action started the picker.
                    if (NEXT_STEP_SHARE_FILE == nextStep) {
                        exeShareFun(conversationType, data.getStringExtra("select_id_key"));
                    } else if (NEXT_STEP_START_CONVERSATION == nextStep) {
                        RongIM.getInstance().startConversation(getContext(), conversationType,
                                data.getStringExtra("select_id_key"), data.getStringExtra("select_name_key"));
                    }
                    nextStep = NEXT_STEP_NULL;
                }
                break;
            }

        } else {// 用户取消了选择
            this.nextStep = NEXT_STEP_NULL;
        }
    }

    public void invalidateLoadPath() {
        // The label is cleared before getDefFileName runs, because that method returns the label's
        // current text when it is not empty and would otherwise give back the old name.
        this.loadFilePath = null;
        if (this.fileNameTv != null) {
            this.fileNameTv.setText("");
            this.fileNameTv.setText(this.getDefFileName());
        }
    }

    public static int getAddrViewWidth() {
        // Static, so the adapter can size columns without a fragment reference. Any exception,
        // such as mContentView still being null, returns 0.
        try {
            View view = mContentView.findViewById(R.id.addr_hint_tv);
            return view.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getHexColumnWidth() {
        try {
            View view = mContentView.findViewById(R.id.hex_column_tv);
            return view.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void dismissDlg(final Dialog mDialog) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void dismissDlg() {
        dismissDlg(mDialog);
    }

    private void loadFile(int loadType, String filePath) {
        // A missing file only shows a tip and keeps the previous path and data. Only LOAD_NORMAL
        // parses the file and hands the rows to openHexEditor.
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtil.showTipMessage(getContext(), getString(R.string.fileNotExit));
            return;
        }
        this.loadFilePath = filePath;
        if (loadType == LOAD_NORMAL) {
            openHexEditor(HexParse.parseFile(file));
        }
    }

    public void openHexEditor(final List<HexMode> datas) {
        // In verify mode nothing is replaced: the check fails on a null list, a different row
        // count or any row whose content differs. The result is shown as a toast and the method
        // returns early.
        if (this.isCheckDevData) {
            this.isCheckDevData = false;
            if ((null == datas) || (null == mHexAdapter.getDatas())
                    || (datas.size() != mHexAdapter.getDatas().size())) {
                ToastUtil.showTipMessage(this.getContext(), getString(R.string.dataCheckFail));
                return;
            }

            for (int index = 0; index < datas.size(); ++index) {
                boolean isSame = datas.get(index).hasTheSameContent(mHexAdapter.getDatas().get(index));
                if (!isSame) {
                    ToastUtil.showTipMessage(this.getContext(), getString(R.string.dataCheckFail));
                    return;
                }
            }
            ToastUtil.showTipMessage(this.getContext(), getString(R.string.dataCheckSuccess));
            return;
        }

        if (null != datas) {
            // Shows the address header and status bar and swaps the whole row list. It then names
            // the source: the file name if a path is set, otherwise a generated default.
            enableEditorMenu(true);
            mHexAdapter.setDatas(datas);
            mHexAdapter.notifyDataSetChanged();
            if (null != fileNameTv) {
                if (StringUtils.isEmpty(this.loadFilePath)) {
                    fileNameTv.setText(getDefFileName());
                } else {
                    File mFile = new File(this.loadFilePath);
                    fileNameTv.setText(mFile.getName());
                }
            }
            // Counts 32 nibbles for each row before the last, adds two nibbles for each byte of
            // the last row, and subtracts one. For 3 rows whose last row holds 5 bytes: 2 * 32 +
            // 10 - 1 = 73. An empty list gives 0 - 1 = -1.
            mMaxAddr = Math.max(0, (datas.size() - 1)) * 32;
            if (datas.size() > 0) {
                mMaxAddr += datas.get(datas.size() - 1).getDataByte().length * 2;
            }
            mMaxAddr -= 1;
            // Any earlier block range refers to the old data, so it is cleared once new rows
            // arrive.
            this.cancelBlockSelect();
        } else {
            // A null list leaves the adapter's rows as they were but marks the address range as
            // empty.
            mMaxAddr = -1;
        }
    }

    public void setEnableAccessDev(boolean enable) {
        // These are the device-related menu ids handled in onMenuItemTap: select device, read,
        // write, verify and chip operation. STATE_NORMAL and STATE_INVALIDATE are used for on and off.
        List<Integer> menuIds = Arrays.asList(new Integer[]{MenuItemIdDef.DEVICE_ID, MenuItemIdDef.READ_ID,
                MenuItemIdDef.PROGRAM_ID, MenuItemIdDef.CHECK_PIN_ID, MenuItemIdDef.CHECK_ID});
        for (Integer id : menuIds) {
            hexMenuView.setItemState(id, enable ? MenuDrawItem.STATE_NORMAL : MenuDrawItem.STATE_INVALIDATE);
        }
    }

    public byte[] getWriteDevData() {
        // Converts the adapter's current rows back into one byte array, including edits not yet
        // saved.
        return HexParse.parseString(mHexAdapter.getDatas());
    }

    private void showSaveReqDlg() {
        // The sparse array keys are the button indices that dlgTapBtn compares against, so the
        // keys and the constants must stay in step.
        SparseArray<String> btnText = new SparseArray<>(3);
        btnText.put(FILE_REQ_SAVE_DLG_BTN_INDEX_SAVE, getString(R.string.yes));
        btnText.put(FILE_REQ_SAVE_DLG_BTN_INDEX_NOT_SAVE, getString(R.string.no));
        btnText.put(FILE_REQ_SAVE_DLG_BTN_INDEX_CANCEL, getString(R.string.cancel));

        String dlgTitle = getString(R.string.fileSaveMsg);
        MoreBtnDlg dlg = new MoreBtnDlg(this.getContext(), dlgTitle, btnText);
        dlg.show();
        dlg.setCallback(this);
        // Kept so that dlgTapBtn can cancel the prompt and dismissDlg can close it later.
        mDialog = dlg;
    }

    private boolean checkLoginForShare() {
        // Any exception from the login manager counts as not logged in, and the same tip is shown
        // as for a logged-out user.
        try {
            UserLoginManager loginManager = UserLoginManager.getInstance();
            if (loginManager.isLogin()) {
                return true;
            }
        } catch (Exception execp) {
            execp.printStackTrace();
        }
        ToastUtil.showTipMessage(this.getContext(), this.getString(R.string.askLoginTech));
        return false;
    }

    private void switchKeyboard(boolean open) {
        try {
            mKeyboard.setVisibility(open ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the host activity to run its pin check with argument 0. Reading uses 1 and writing uses
     * 2. The cast requires the host to be HexEditorActivity.
     */
    private void checkPin() {
        ((HexEditorActivity) this.getActivity()).exeCheckPin(0);
    }

    private void cancelBlockSelect() {
        // Clears the adapter highlight and both bounds, and puts the block-select title back on
        // menu item 6. The focused cell address and the block info bar are left unchanged.
        if (this.mHexAdapter != null) {
            this.mHexAdapter.clearSelect();
            this.mBlockSelEndAddr = this.mBlockSelStartAddr = -1;
            this.isBlockSelected = false;
            this.hexMenuView.setItemTitle(getString(R.string.blockSelect), 6);
        }
    }

    private void enableEditorMenu(boolean enable) {
        // The address header, its divider and the bottom status bar stay hidden until data is
        // loaded.
        mContentView.findViewById(R.id.address).setVisibility(enable ? View.VISIBLE : View.GONE);
        mContentView.findViewById(R.id.address_split_line_view).setVisibility(enable ? View.VISIBLE : View.GONE);
        mBottomStatusView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void exeSaveFile(byte[] bytes, String filePath) {
        // The modified flag is cleared only when the write succeeds, so after a failed write
        // needSaveData still reports unsaved data.
        boolean isSuc = FileUtils.write(bytes, filePath);
        int resId = isSuc ? R.string.fileStorageSuccess : R.string.fileStorageError;
        ToastUtil.showTipMessage(this.getContext(), this.getString(resId));
        if (isSuc) {
            mHexAdapter.applyModify();
        }
    }

    private String getDefFileName() {
        try {
            // Refreshes the chip name from the host's car argument. If the cast or lookup throws,
            // the name from an earlier call is kept.
            mChipName = ((HexEditorActivity) (this.getContext())).getHexCarArg().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once the label shows a name, that name is reused for later saves, so only the first
        // unnamed save gets a new timestamp.
        if (!StringUtils.isEmpty(fileNameTv.getText().toString())) {
            return fileNameTv.getText().toString();
        }
        String name;
        if (TextUtils.isEmpty(mChipName)) {
            // Builds "<chip>_<time>.yh", or "<time>.yh" when no chip name is known.
            name = VeDate.getNowTime() + FILE_SUFFIX_SAVE_DEF;
        } else {
            name = mChipName + "_" + VeDate.getNowTime() + FILE_SUFFIX_SAVE_DEF;
        }
        return name;
    }

    private String getDefRootDir() {
        return AppFolderDef.getPath("IC");
    }

    @Override
    public void onDataFocus(int row, int columns) {
        switchKeyboard(true);
        mBlockSelTemAddr = row * 32 + columns;

        Log.e(TAG, "row:" + row + ", columns:" + columns);
        mBottomStatusEditPosView.setVisibility(View.VISIBLE);
        editPosition.setText(String.format("%1$05x%2$x", row, columns / 2));
    }

    @Override
    public void onKeyEvent(int keyAction, int keyChar) {
        // The cast keeps only the low 8 bits, so the negative control codes below are matched as
        // bytes. A key value of 255 would also become -1.
        byte keyCode = (byte) keyChar;
        Log.e("HexMainFragment", "key:" + keyChar);
        //**************当键盘出现的时候，对键盘的输入进行处理*********************//
        switch (keyCode) {
            // The four focus-moving codes pass 0 to 3 as the third argument of setFocusPos,
            // starting from the remembered cell.
            case -1:
                mHexAdapter.setFocusPos(mBlockSelTemAddr / 32, mBlockSelTemAddr % 32, 0);
                break;
            case -2:
                mHexAdapter.setFocusPos(mBlockSelTemAddr / 32, mBlockSelTemAddr % 32, 1);
                break;
            case -11:
                mHexAdapter.setFocusPos(mBlockSelTemAddr / 32, mBlockSelTemAddr % 32, 2);
                break;
            case -12:
                mHexAdapter.setFocusPos(mBlockSelTemAddr / 32, mBlockSelTemAddr % 32, 3);
                break;
            case -3:
                // Closes the keyboard, drops the cursor and hides the position bar.
                switchKeyboard(false);
                mHexAdapter.releaseCursor();
                mBottomStatusEditPosView.setVisibility(View.GONE);
                break;
            case -4:
                break;
            default:
                // Any other code is written into the focused cell through the adapter.
                mHexAdapter.updateData(mBlockSelTemAddr / 32, mBlockSelTemAddr % 32, keyCode, true);
                break;
        }
    }

    //文件加载，保存，读取，保存
    @Override
    public void dlgTapBtn(final long dlgId, final int dlgType, final int btnIndex
            , final String... args) {
        switch (dlgType) {
            case BasicDlg.DLG_TYPE_MORE: {//保存
                mDialog.cancel();
                if (btnIndex == FILE_REQ_SAVE_DLG_BTN_INDEX_SAVE) {
                    Log.e(TAG, "Save");
                    // Empty adapter data or a null serialisation result only shows the
                    // unloaded-data tip, and the pending step is not run.
                    if (mHexAdapter != null && mHexAdapter.getDatas().size() != 0) {
                        mSaveData = HexParse.parseString(mHexAdapter.getDatas());
                        if (mSaveData != null) {//数据不为空
                            if (this.loadFilePath != null) {//文件返回路径不等于空
                                // A path outside the default IC folder is replaced by a default
                                // name inside that folder. The save prompt never writes back to a
                                // file elsewhere.
                                if (!this.loadFilePath.contains(getDefRootDir())) {//文件不在默认路径中
                                    this.loadFilePath = FileUtils.combinePath(
                                            new String[]{getDefRootDir(), getDefFileName()});
                                }
                                exeSaveFile(mSaveData, this.loadFilePath);
                            } else {//其他情况默认保存到默认路径
                                this.exeSaveFile(mSaveData
                                        , FileUtils.combinePath(new String[]{getDefRootDir()
                                                , getDefFileName()}));
                            }
                            // Runs the pending action once the write has been attempted.
                            // exeSaveFile's result is not checked here.
                            processUserReply();
                        } else {
                            ToastUtil.showTipMessage(this.getContext(), this.getString(R.string.unloadedData));
                        }
                    } else {
                        ToastUtil.showTipMessage(this.getContext(), this.getString(R.string.unloadedData));
                    }
                } else if (btnIndex == FILE_REQ_SAVE_DLG_BTN_INDEX_NOT_SAVE) {
                    Log.e(TAG, "Not save");
                    processUserReply();
                } else if (btnIndex == FILE_REQ_SAVE_DLG_BTN_INDEX_CANCEL) {
                    Log.e(TAG, "Cancel");
                }
            }
            break;
            case BasicDlg.DLG_TYPE_ALERT://其他退出
                dismissDlg();
                break;
            // Also used as a dialog type. Button SAVE only closes the dialog. With more than six
            // args all seven fields are used, and with five or six the last two fields are null.
            case FILE_MANAGER_SAVE_AS_REQ_CODE: {
                if (FILE_REQ_SAVE_DLG_BTN_INDEX_SAVE == btnIndex) {
                    dismissDlg();
                    return;
                }

                HexCarArg arg = null;
                if ((args != null) && (args.length > 1)) {
                    dismissDlg();   //关闭保存为界面
                    int argCount = 4;
                    if (args.length > argCount + 2) {
                        arg = new HexCarArg(args[0], args[1], args[2], args[3], args[4]
                                , args[5], args[6]);
                    } else if (args.length > argCount) {
                        arg = new HexCarArg(args[0], args[1], args[2], args[3], args[4]
                                , null, null);
                    }
                    // The chosen argument object is posted on EventBus for other subscribers.
                    EventBus.getDefault().post(arg);
                }
            }
            break;
            default:
                break;
        }
    }

    //做保存后的下一步
    private void processUserReply() {
        // Only these four pending steps act here. Other values, such as the share or save-as
        // steps, are handled in onActivityResult, and nextStep is not reset in this method.
        switch (this.nextStep) {
            case SAVE_REQ_READ_DATA_FROM_DEV: {
                readDataFromDev();
            }
            break;
            case SAVE_REQ_SELECT_DEVICE: { //选择设备
                showDevSelectDlg(0L, null);
            }
            break;
            case SAVE_REQ_LOAD_FILE: { //加载本地文件
                getLoadFilePath();
            }
            break;
            case SAVE_REQ_EXIT_ACTIVITY: { //退出
                this.getActivity().finish();
            }
            break;
        }
    }

    //加载文件显示文件管理器
    private void getLoadFilePath() {
        Intent intent = new Intent(this.getContext(), FileManagerActivity.class);
        Bundle bundle = new Bundle();
        // Type 0 opens the file manager to pick a file, and the save-as path uses 1. The picker
        // starts in the IC folder with the .yh/.bin filter.
        bundle.putInt("type", 0);
        bundle.putInt("orientation", 0);

        bundle.putString("title"
                , this.getContext().getString(R.string.fileSelect));
        bundle.putString("def_file_path", getDefRootDir());
        bundle.putStringArrayList("file_filter_list", LOAD_FILES_FILTER);
        intent.putExtras(bundle);
        startActivityForResult(intent, FILE_MANAGER_SELECT_REQ_CODE);
    }

    /**
     * Remember the fill range across the file-manager round trip, so that onActivityResult can
     * reopen the fill dialog with the same addresses.
     */
    String firstAddressStr;
    String secondAddressStr;

    //保存代码
    private void exeSave(boolean isTip) {
        //判断数据是否需要保存，如果要保存，直接保存；
        //否则不保存
        if (this.needSaveData()) {
            // Here the check is against the app root dir, while the save prompt checks the
            // narrower IC folder. A file anywhere under the app root is overwritten in place.
            if (StringUtils.isEmpty(this.loadFilePath) || !this.loadFilePath.contains(AppFolderDef.getRootDir())) {
                this.loadFilePath = FileUtils.combinePath(new String[]{getDefRootDir(), getDefFileName()});
            }
            exeSaveFile(HexParse.parseString(mHexAdapter.getDatas()), this.loadFilePath);
        } else if (isTip) {
            ToastUtil.showTipMessage(this.getContext(), this.getString(R.string.fileStorageSuccess));
        }
        editPosition.setText(getContext().getString(R.string.hexPosUnmark));
    }

    //另存为
    private void exeSaveAsFun(boolean isForData, byte[] saveData) {
        Log.e(TAG, "exeSaveAsFun");
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("orientation", 0);
        bundle.putString("title", this.getContext().getString(R.string.fileSaveAs));

        // The bytes to save go first into a temp file named after the current millisecond time.
        // The file manager gets its path as file_data_path and writes the final copy.
        String dataFilePath = FileUtils.combinePath(new String[]{AppFolderDef.getPath("temp")
                , (System.currentTimeMillis() + ".tem")});
        try {
            byte[] saveBytes;

            if (null != saveData) {
                saveBytes = saveData;
            } else {
                saveBytes = HexParse.parseString(mHexAdapter.getDatas());
            }

            File file = new File(dataFilePath);
            // A stale temp file is deleted, and a missing parent folder is created. Errors while
            // writing the temp file are only logged, and the file manager opens anyway.
            if (file.exists()) {
                file.delete();
            } else if (!file.getParentFile().exists()) {
                FileUtils.makeDirs(file.getParent());
            }
            FileUtils.write(saveBytes, file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isForData) { //块选择保存路径
            // This key goes straight onto the intent, while the other keys go into the bundle.
            // putExtras below merges both sets.
            intent.putExtra("def_file_path", this.getDefRootDir());
            String fileName = getDefFileName();
            // Swaps the extension for the block suffix. This relies on the default name containing
            // a dot, as generated names always end in .yh.
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + FILE_SUFFIX_BLOCK;
            bundle.putString("def_file_name", fileName);
            bundle.putString("file_data_path", dataFilePath);
            bundle.putString("title", this.getContext().getString(R.string.blockSaveTitle));
        } else {
            if (!StringUtils.isEmpty(this.loadFilePath)) {
                File file = new File(this.loadFilePath);
                String defSavePath = file.getParentFile().getAbsolutePath();
                // Save-as starts in the loaded file's folder only when that folder is under the IC
                // root, and otherwise in the IC root.
                defSavePath = (defSavePath.startsWith(this.getDefRootDir()) ? defSavePath : getDefRootDir());
                bundle.putString("def_file_path", defSavePath);
                bundle.putString("def_file_name", file.getName());
            } else {
                bundle.putString("def_file_path", getDefRootDir());
                bundle.putString("def_file_name", this.getDefFileName());
            }
            bundle.putString("file_data_path", dataFilePath);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, FILE_MANAGER_SAVE_AS_REQ_CODE);
    }

    private void startAnim(int start, int end) {
        // Animates the menu view's layout height between the two values over 200 ms, asking for
        // layout on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(200);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int heght = (int) animation.getAnimatedValue();
                hexMenuView.getLayoutParams().height = heght;
                hexMenuView.requestLayout();
            }
        });

    }

    private void edit(boolean enable) {
        // Turning editing off also hides the keyboard and position bar, so no cursor stays active
        // after leaving modify mode.
        mHexAdapter.setEditEnable(enable);
        if (!enable) {
            switchKeyboard(false);
            mBottomStatusEditPosView.setVisibility(View.GONE);
        }
    }

    private void exeModifyFun(int menuId) {
        String modifyText = getString(R.string.entryModification);
        String cancelModifyText = getString(R.string.quiteModification);
        String curText = hexMenuView.getItemTitle(menuId);
        // The mode is read from the menu item's current title, so the title text and mIsEditModel
        // must stay in step. Entering expands the menu and leaving collapses it.
        if (modifyText.equals(curText)) {
            hexMenuView.setItemTitle(cancelModifyText, menuId);
            mIsEditModel = true;
            startAnim(menuViewMinHeight, menuViewMaxHeight);
        } else {
            hexMenuView.setItemTitle(modifyText, menuId);
            mIsEditModel = false;
            startAnim(menuViewMaxHeight, menuViewMinHeight);
        }
        edit(mIsEditModel);
    }

    //进行块选择
    private void exeBlockSelectFun(int menuId, boolean isClick) {
        String blockSelText = getString(R.string.blockSelect);
        String cancelBlockSelText = getString(R.string.blockCancel);

        if (isClick) {//块选择菜单
            String curText = hexMenuView.getItemTitle(menuId);
            if (blockSelText.equals(curText)) {//块选择
                // The title switches to "cancel" before the dialog result, and choosing anything
                // other than OK restores it through cancelBlockSelect.
                hexMenuView.setItemTitle(cancelBlockSelText, menuId);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Input2Dlg.OK_POSITION == which) {
                            Input2Dlg dlg = (Input2Dlg) dialog;
                            String firstInputValue = dlg.getFirstInputValue();
                            String secondInputValue = dlg.getSecondInputValue();
                            Log.e(TAG, String.format("%s-%s"
                                        , firstInputValue
                                        , secondInputValue));
                            int stAddr = Utility.bs2int(ToolsHexString
                                        .hexStringToByteArray(firstInputValue));
                            int endAddr = Utility.bs2int(ToolsHexString
                                        .hexStringToByteArray(secondInputValue));
                            Log.e(TAG, String.format("%d-%d", stAddr, endAddr));

                            // The dialog takes byte addresses, and doubling turns them into nibble
                            // addresses. A parsed byte address of 16 gives 32, which is row 1,
                            // column 0.
                            mBlockSelStartAddr = stAddr * 2;
                            mBlockSelEndAddr = endAddr * 2;
                            isBlockSelected = true;
                            mHexAdapter.setSelectedBlock(mBlockSelStartAddr, mBlockSelEndAddr);
                            showSelectBlockInfo(mBlockSelStartAddr, mBlockSelEndAddr);
                        } else {
                            cancelBlockSelect();
                        }
                    }
                };
                // Both fields default to the full range, 000000 to the last byte address mMaxAddr
                // / 2 in six hex digits. With mMaxAddr 73 the end shows 000024.
                HexAddrSelectDlg hexAddrSelectDlg = new HexAddrSelectDlg(this.getContext(), getString(R.string.blockSelecttemp)
                        , "000000", String.format("%06X", (mMaxAddr / 2)), "000000"
                        , "" + String.format("%06X", (mMaxAddr / 2)), 6, 6, false, onClickListener);
                hexAddrSelectDlg.show();

            } else {//块选择取消
                isBlockSelected = false;
                cancelBlockSelect();
                mBlockSelectLayout.setVisibility(View.GONE);
            }
        } else {
            // Applies the stored bounds without asking, marks a block as selected, and shows the
            // "cancel" title.
            isBlockSelected = true;
            hexMenuView.setItemTitle(cancelBlockSelText, menuId);
            mHexAdapter.setSelectedBlock(mBlockSelStartAddr, mBlockSelEndAddr);
            showSelectBlockInfo(mBlockSelStartAddr, mBlockSelEndAddr);
        }

    }

    private void showSelectBlockInfo(int start, int end) {
        mBlockSelectLayout.setVisibility(View.VISIBLE);
        // Shows nibble addresses as byte addresses: five hex digits of row and one digit of byte
        // column. Start 70 is row 2 and byte column 3, shown as "000023", which is byte 0x23.
        mBlockSelectStartTv.setText(String.format("%05X%01X", start / 32, start % 32 / 2));
        mBlockSelectEndTv.setText(String.format("%05X%01X", end / 32, end % 32 / 2));
    }

    /**
     * Null range strings default to the whole data. lastAddr is passed to the dialog as its preset
     * value and is set when the dialog reopens after a file pick.
     */
    private void exeFillFun(String firstAddr, String secondAddr, String lastAddr) {
        if (null == firstAddr) {
            firstAddr = "000000";
        }

        if (null == secondAddr) {
            secondAddr = String.format("%06X", (mMaxAddr / 2));
        }

        HexFillDlg hexFillDlg = new HexFillDlg(this.getContext(), getString(R.string.blockSelecttemp)
                , firstAddr, secondAddr, "000000"
                , "" + String.format("%06X", (mMaxAddr / 2)), 6, 6, lastAddr
                , false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HexFillDlg dlg = (HexFillDlg) dialog;
                String firstAddressStr = dlg.getFirstInputValue();
                String secondAddressStr = dlg.getSecondInputValue();
                // Non-empty inputs are remembered before any button is handled, so a trip to the
                // file manager can restore them.
                if (!StringUtils.isEmpty(firstAddressStr)) {
                    HexMainFragment.this.firstAddressStr = firstAddressStr;
                }
                if (!StringUtils.isEmpty(secondAddressStr)) {
                    HexMainFragment.this.secondAddressStr = secondAddressStr;
                }

                byte[] hexBytes = null;
                boolean isSuccess = false;
                if (Input2Dlg.OK_POSITION == which) {
                    Log.e(TAG, String.format("%s-%s"
                            , firstAddressStr
                            , secondAddressStr));
                    int stAddr = Utility.bs2int(ToolsHexString
                            .hexStringToByteArray(firstAddressStr));
                    int endAddr = Utility.bs2int(ToolsHexString
                            .hexStringToByteArray(secondAddressStr));
                    Log.e(TAG, String.format("%d-%d", stAddr, endAddr));

                    // The range is stored in nibble units even when the fill later fails, so a
                    // following block action sees these bounds.
                    mBlockSelStartAddr = stAddr * 2;
                    mBlockSelEndAddr = endAddr * 2;
                    int fillType = dlg.getFillingType();
                    isSuccess = true;
                    Log.e(TAG, String.format("fillType: %d", fillType));
                    switch (fillType) {
                        case HexFillDlg.LOOP_FILL_SGM_INDEX: {//数据填充
                            String data = dlg.getFillData();

                            Log.e(TAG, String.format("data: %s", data));
                            // For a pattern fill the hex text becomes bytes, and replaceData gets
                            // true so that it treats them as a pattern over the range.
                            hexBytes = ToolsHexString.hexStringToByteArray(data);
                            Log.e(TAG, String.format("hexBytes: %s", ToolsHexString.byteArrayToHexString(hexBytes)));

                        }
                        break;
                        case HexFillDlg.FILE_FILL_SGM_INDEX: {//文件填充
                            String filePath = dlg.getFilePath();
                            Log.e(TAG, String.format("filePath: %s", filePath));
                            File file = new File(filePath);
                            if (file.exists()) {
                                hexBytes = FileUtils.getFileByte(file);
                                if (null == hexBytes) {
                                    isSuccess = false;
                                } else if (hexBytes.length != (mBlockSelEndAddr - mBlockSelStartAddr) / 2 + 1) {
                                    isSuccess = false;
                                    ToastUtil.showTipMessage(getContext(), getString(R.string.dataInconsistenciesInLength));
                                }
                            } else {
                                isSuccess = false;
                                ToastUtil.showTipMessage(getContext(), getString(R.string.fileNotExit));
                            }
                        }
                        break;
                        default:
                            isSuccess = false;
                            break;
                    }
                    if (isSuccess) {
                        // After a successful fill the filled range is highlighted as the current
                        // block.
                        mHexAdapter.replaceData(hexBytes, (fillType == HexFillDlg.LOOP_FILL_SGM_INDEX), mBlockSelStartAddr, mBlockSelEndAddr);
                        exeBlockSelectFun(MenuItemIdDef.BLOCK_SELECT_ID, false);
                    }
                } else {
                    // CANCEL_POSITION clears the remembered range. Any other button besides
                    // OK_POSITION opens the file manager, and its result reopens this dialog.
                    if (which == Input2Dlg.CANCEL_POSITION) {
                        HexMainFragment.this.firstAddressStr = null;
                        HexMainFragment.this.secondAddressStr = null;
                    } else {
                        HexMainFragment.this.nextStep = SAVE_REQ_FILL_WITH_FILE;
                        getLoadFilePath();
                    }
                }
            }
        });
        hexFillDlg.show();
    }

    private void exeBlockStartSelectFun() { //块选择开始
        // An odd position is rounded down to the first nibble of its byte, so 37 becomes 36. If an
        // end is already set, the start may not pass it and the block is applied. Otherwise only a
        // pending mark is shown.
        isBlockSelected = false;
        int position = mHexAdapter.getCurrentSelPos();
        if (position >= 0) {
            position = position % 2 == 0 ? position : position - 1;
            if (mBlockSelEndAddr >= 0) {
                if (position > mBlockSelEndAddr) {
                    ToastUtil.showTipMessage(getContext(), getString(R.string.endAddrLessThanStartAddr));
                    return;
                }
                mBlockSelStartAddr = position;
                exeBlockSelectFun(MenuItemIdDef.BLOCK_SELECT_ID, false);
            } else {
                mBlockSelStartAddr = position;
                mHexAdapter.setSelectPreState(position / 32, position % 32);
            }
        } else {
            ToastUtil.showTipMessage(getContext(), getString(R.string.selectAddressFirst));
        }
    }

    private void exeBlockEndSelectFun() {//块选择结束
        isBlockSelected = false;
        int position = mHexAdapter.getCurrentSelPos();
        if (position >= 0) {
            position = position % 2 == 0 ? position : position - 1;

            // Unlike the start, the end is also checked against the data length. With mMaxAddr 73,
            // position 72 is accepted, and a position beyond 73 shows the too-large tip.
            if (position > mMaxAddr) {
                ToastUtil.showTipMessage(getContext(), getString(R.string.endAddrLargerThanFileLen));
                return;
            }

            if (mBlockSelStartAddr >= 0) {
                if (position < mBlockSelStartAddr) {
                    ToastUtil.showTipMessage(getContext(), getString(R.string.endAddrLessThanStartAddr));
                    return;
                }
                mBlockSelEndAddr = position;
                exeBlockSelectFun(MenuItemIdDef.BLOCK_SELECT_ID, false);
            } else {
                mBlockSelEndAddr = position;
                mHexAdapter.setSelectPreState(position / 32, position % 32);
            }
        } else {
            ToastUtil.showTipMessage(getContext(), getString(R.string.selectAddressFirst));
        }
    }

    private void exeBlockSaveFun() {
        // Needs a start that is set and an end at or after it. Since the end is never below the
        // start here, an unset end (-1) is rejected too.
        if (mBlockSelStartAddr > -1 && mBlockSelStartAddr <= mBlockSelEndAddr) {
            int startRow = mBlockSelStartAddr / 32;
            int endRow = mBlockSelEndAddr / 32;
            int startColumn = mBlockSelStartAddr % 32 / 2;
            int endColumn = mBlockSelEndAddr % 32 / 2;
            // Allocates one byte for each byte in the range. Start 40 and end 70 cover rows 1 to
            // 2, byte columns 4 to 3, and (70 - 40) / 2 + 1 = 16 bytes.
            ByteBuffer buffer = ByteBuffer.allocate((mBlockSelEndAddr - mBlockSelStartAddr) / 2 + 1);
            HexMode data = mHexAdapter.getItem(startRow);
            // Within one row the block is a single slice. Across rows it is the tail of the first
            // row, every middle row, and the head of the last row up to endColumn.
            if (startRow == endRow) {
                buffer.put(data.getDataByte(), startColumn, endColumn - startColumn + 1);
            } else {
                buffer.put(data.getDataByte(), startColumn, data.getDataByte().length - startColumn);
                for (int i = startRow + 1; (i < endRow) && (i < mHexAdapter.getDatas().size()); ++i) {
                    // Each middle row is copied with the first row's array length as the count, so
                    // every row is taken to hold the same number of bytes.
                    buffer.put(mHexAdapter.getItem(i).getDataByte(), 0, data.getDataByte().length);
                }
                buffer.put(mHexAdapter.getItem(endRow).getDataByte(), 0, endColumn + 1);
            }
            ((Buffer) buffer).flip();

            // array() returns the whole backing array, whose size was allocated to match the
            // range, so the flip does not change what is saved.
            byte[] dataBytes = buffer.array();
            Log.e(TAG, "save-data:" + HexUtils.encodeHexStr(dataBytes));
            exeSaveAsFun(true, dataBytes);
        } else {
            ToastUtil.showTipMessage(getContext(), getString(R.string.selectBlockDataFirst));
        }
    }

    private void exeShareFun(Conversation.ConversationType conversationType, String selectId) {
        // Sharing also needs the login info object, not only the logged-in state.
        UserLoginManager userLoginManager = UserLoginManager.getInstance();
        LoginInfo loginInfo = userLoginManager.getLoginInfo();
        if (!userLoginManager.isLogin() || loginInfo == null) {
            ToastUtil.showTipMessage(getContext(), getString(R.string.askLoginTech));
            return;
        }
        shareFile(conversationType, selectId);
    }

    private void shareFileToPrivateGroup(final Conversation.ConversationType conversationType, final String targetId,
                                         String groupName, List<String> memberIds) {
        // Creates the group first and sends the file only after the server confirms it. A failure
        // only shows the share-failed tip.
        RongDirectCtrl.createGroup(targetId, groupName, memberIds, new RongDirectCtrl.OnResult() {
            @Override
            public void success(Object data) {
                // 创建成功后，发送文件
                shareFile(conversationType, targetId);
            }

            @Override
            public void failed(Object ret) {
                ToastUtil.showTipMessage(getContext(), getString(R.string.shareFileFailure));
            }
        });
    }

    private void shareFile(final Conversation.ConversationType conversationType, final String targetId) {
        // Sends whatever file shareFilePath names at this moment as an IM file message, with its
        // extra set to "0". A progress dialog on the host stays up until the send succeeds, fails
        // or is cancelled.
        Uri fileUri = Uri.parse("file://" + shareFilePath);
        FileMessage fileMessage = FileMessage.obtain(fileUri);
        fileMessage.setExtra("0");
        Message message = Message.obtain(targetId, conversationType, fileMessage);
        ((HexEditorActivity) getActivity()).showProgress(getString(R.string.sharingFile));
        IMCenter.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int i) {
                ((HexEditorActivity) getActivity()).setProgressPercent(i);
            }

            @Override
            public void onCanceled(Message message) {
                ((HexEditorActivity) getActivity()).dismissBussinessStateDlg();
            }

            @Override
            public void onAttached(Message message) {
                FLog.testLog(TAG, "---sendMediaMessage-----》》onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                //发送成功
                FLog.testLog(TAG, "---sendMediaMessage-----》》onSuccess");
                ((HexEditorActivity) getActivity()).dismissBussinessStateDlg();
                ToastUtil.showTipMessage(getContext(), getString(R.string.shareFileOK));
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                //发送失败
                ((HexEditorActivity) getActivity()).dismissBussinessStateDlg();
                ToastUtil.showTipMessage(getContext(), getString(R.string.shareFileFailure));
            }
        });
    }

    @Override
    public void onMenuItemTap(int menuId) {
        switch (menuId) {
            case MenuItemIdDef.DEVICE_ID://选择设备
                if (this.needSaveData()) {
                    this.nextStep = SAVE_REQ_SELECT_DEVICE;
                    showSaveReqDlg();
                } else {
                    this.showDevSelectDlg(0L, null);
                }
                break;
            case MenuItemIdDef.LOAD_ID://打开
                if (this.needSaveData()) {
                    this.nextStep = SAVE_REQ_LOAD_FILE;
                    showSaveReqDlg();
                } else {
                    this.getLoadFilePath();
                }
                break;
            case MenuItemIdDef.READ_ID:
                // Reading needs the host to have a device selected first. Otherwise only a tip is
                // shown.
                if (((HexEditorActivity) this.getActivity()).isInBussiness()) {
                    if (this.needSaveData()) {
                        this.nextStep = SAVE_REQ_READ_DATA_FROM_DEV;
                        this.showSaveReqDlg();
                    } else {
                        this.readDataFromDev();
                    }
                } else {
                    ToastUtil.showTipMessage(this.getContext(), this.getString(R.string.select_dev));
                }
                break;
            case MenuItemIdDef.SAVE_ID://保存
                if (this.checkDataForMenu()) {
                    this.exeSave(true);
                }
                break;
            case MenuItemIdDef.SAVE_AS_ID: //另存为
                if (this.checkDataForMenu()) {
                    // nextStep is set right after starting the file manager, and it is read only
                    // when the result arrives, so this order still works.
                    this.exeSaveAsFun(false, null);
                    this.nextStep = SAVE_REQ_SAVE_AS;
                }
                break;
            case MenuItemIdDef.MODIFY_ID://再次点击可以退出编辑
                if (this.checkDataForMenu()) {
                    this.exeModifyFun(menuId);
                }
                break;
            case MenuItemIdDef.BLOCK_SELECT_ID://块选择
                if (checkDataForMenu()) {
                    this.exeBlockSelectFun(menuId, true);
                }
                break;
            case MenuItemIdDef.SHARE_ID: //分享
                if (this.checkDataForMenu() && this.checkLoginForShare()) {
                    // Without a block, the current file is saved quietly and shared by its path.
                    // With a block, the block is written through save-as first, and the picker
                    // opens from that result.
                    if (!isBlockSelected) {//分享为分享当前文件
                        nextStep = NEXT_STEP_SHARE_FILE;
                        this.exeSave(false);
                        shareFilePath = loadFilePath;

                        Intent intent = new Intent(getContext(), RongContactListActivity.class);
                        intent.putExtra("activity_type_key", RongContactListActivity.ACTIVITY_TYPE_SELECT);
                        intent.putExtra("orientation", 0);
                        intent.putExtra("title", this.getContext().getString(R.string.conversationSelect));
                        startActivityForResult(intent, SELECT_SHARE_OBJ_REQ_CODE);
                    } else {
                        nextStep = SAVE_REQ_SHARE_FILE;
                        this.exeBlockSaveFun();
                    }
                }
                break;
            case MenuItemIdDef.EXIT_ID://退出
                if (this.needSaveData()) {
                    this.nextStep = SAVE_REQ_EXIT_ACTIVITY;
                    this.showSaveReqDlg();
                    return;
                }
                goToBack();
                break;
            case MenuItemIdDef.FRIENDS_ID: { //数据交流
                if (!checkLoginState()) {
                    return;
                }
                // Unread messages open the session list directly. Otherwise a contact picker
                // opens, and its result starts a chat through NEXT_STEP_START_CONVERSATION.
                if (this.friendMsgCount > 0) {
                    startActivity(new Intent(getContext(), SessionListActivity.class));
                    return;
                }
                Intent intent = new Intent(getContext(), RongContactListActivity.class);
                intent.putExtra("activity_type_key", RongContactListActivity.ACTIVITY_TYPE_SELECT);
                intent.putExtra("orientation", 1);
                intent.putExtra("title", this.getContext().getString(R.string.friendList));
                this.startActivityForResult(intent, SELECT_SHARE_OBJ_REQ_CODE);
                this.nextStep = NEXT_STEP_START_CONVERSATION;
            }
            break;
            case MenuItemIdDef.PROGRAM_ID: { //写入设备
                if (checkDataForMenu()) {
                    ((HexEditorActivity) this.getActivity()).exeCheckPin(2);
                }
            }
            break;
            case MenuItemIdDef.CHECK_ID: { //数据校验
                if (checkDataForMenu()) {
                    // Read results then arrive in openHexEditor in verify mode, which compares
                    // them with the shown data instead of loading them.
                    isCheckDevData = true;
                    this.readDataFromDev();
                }
            }
            break;
            case MenuItemIdDef.FILL_ID: { //数据填充
                if (checkDataForMenu()) {
                    exeFillFun(null, null, null);
                }
            }
            break;
            case MenuItemIdDef.BLOCK_START_ID: //块开始选择
                if (checkDataForMenu()) {
                    // Closes editing input first, so that the adapter's current selection position
                    // is used as the bound.
                    switchKeyboard(false);
                    mHexAdapter.releaseCursor();
                    mBottomStatusEditPosView.setVisibility(View.GONE);
                    this.exeBlockStartSelectFun();
                }
                break;
            case MenuItemIdDef.BLOCK_END_ID: //块结束选择
                if (checkDataForMenu()) {
                    switchKeyboard(false);
                    mHexAdapter.releaseCursor();
                    mBottomStatusEditPosView.setVisibility(View.GONE);

                    this.exeBlockEndSelectFun();
                }
                break;
            case MenuItemIdDef.BLOCK_SAVE_ID: //块数据保存
                if (checkDataForMenu()) {
                    // The block save's result only records the block path and does not switch the
                    // editor to it.
                    this.nextStep = SAVE_REQ_DO_NOTHING;
                    exeBlockSaveFun();
                }
                break;
            case MenuItemIdDef.CHECK_PIN_ID://芯片操作
                this.checkPin();
                break;
        }
    }

    private void goToBack() {
        // Leaving is signalled as a KeyPress event on EventBus, for whichever subscriber handles
        // it.
        EventBus.getDefault().post(new KeyPress());
    }

    private boolean checkDataForMenu() {
        // Every data menu action needs loaded rows. Otherwise it shows the unloaded-data tip and
        // does nothing.
        if (mHexAdapter == null || mHexAdapter.isEmpty()) {
            ToastUtil.showTipMessage(this.getContext(), this.getContext().getString(R.string.unloadedData));
            return false;
        }
        return true;
    }


    private boolean checkLoginState() {
        UserLoginManager loginManager = UserLoginManager.getInstance();
        if (!loginManager.isLogin()) {
            ToastUtil.showTipMessage(this.getContext(), getString(R.string.askLoginTech));
            return false;
        }
        return true;
    }

    private void showDevSelectDlg(long dlgId, String title) {
        String menuFile;
        // The stored protocol version picks the menu description: menual-II.xml for ACDP_II, and
        // menual.xml otherwise.
        if (SharedDataManager.crop().getSharedData(this.getContext())
                .get("current_version_number", ConstDefine.CURRENT_VERSION_NUMBER)
                == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
            menuFile = FileUtils.combinePath(new String[]{AppFolderDef.getPath("ICProg"), "menual-II.xml"});
        } else {
            menuFile = FileUtils.combinePath(new String[]{AppFolderDef.getPath("ICProg"), "menual.xml"});
        }
        String relationPath = LocalResManager.getRelationPath(menuFile);
        // A menu file with no relation path makes the method return after a log line, and no
        // dialog opens.
        if (relationPath == null) {
            Log.e(TAG, "showDevSelectDlg, relationPath is null");
            return;
        }
        final String finalPath = menuFile;
        LocalResManager.getInstance().checkLocalResource(relationPath, new LocalResManager.Handler() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult() {
                // The check result can arrive after the fragment has detached, hence the activity
                // null check. The XML menu is converted to JSON for the dialog, and a conversion
                // error only logs.
                try {
                    dismissDlg(mDialog);
                    if (getActivity() != null) {
                        DevSelectDlg dlg = new DevSelectDlg(getActivity());
                        dlg.setCallback(HexMainFragment.this);
                        dlg.show();
                        dlg.setId(dlgId);
                        dlg.setRootPath(getString(R.string.selectDevice));
                        dlg.setMenuObject(XML.toJSONObject(FileUtils.readTxtFile(finalPath)));
                        mDialog = dlg;
                    }
                } catch (JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * Asks the host to run its pin check with argument 1, which precedes reading the chip.
     */
    private void readDataFromDev() {
        ((HexEditorActivity) this.getActivity()).exeCheckPin(1);
    }

    private boolean needSaveData() {
        // Returns false with no data, and true when there is no path, when rows were modified, or
        // when the path is outside the app root dir. Only an unmodified file under the root counts
        // as saved.
        if (null == this.mHexAdapter || !this.mHexAdapter.hasData()) {
            return false;
        }
        if (StringUtils.isEmpty(this.loadFilePath)
                || (this.mHexAdapter.hasModified() || !this.loadFilePath.contains(AppFolderDef.getRootDir()))) {
            return true;
        }

        return false;
    }

    private void doBackPress() {
        // Posts the KeyPress event and also injects a real BACK key from a worker thread, since
        // Instrumentation's synchronous key methods may not run on the main thread. If that
        // throws, the event is posted again.
        try {
            EventBus.getDefault().post(new KeyPress());

            AppContext.getExecutorService().execute(new Runnable() {
                public void run() {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
            });

        } catch (Exception execp) {
            Log.e("Exception when onBack", execp.toString());

            EventBus.getDefault().post(new KeyPress());
        }
    }

    @Override
    public void onSuccess(int reqId, Object data, Object objExtra) {
        // Only a START_CONVERSATION result whose extra is true updates the badge. Index 1 of the
        // returned list holds the unread count.
        if (objExtra != null && (boolean) objExtra && (NEXT_STEP_START_CONVERSATION == reqId)) {
            ArrayList retList = (ArrayList) data;
            friendMsgCount = (int) retList.get(1);
            setFriendTipText(friendMsgCount > 0 ? String.valueOf(friendMsgCount) : null);
        }
    }

    @Override
    public void onFail(int reqId, Object ret) {

    }

    @Override
    public void onError(int reqId, String errorMsg, Message data) {

    }

    @Override
    public void onMessage(Message message, int left, boolean offline) {

    }
}
