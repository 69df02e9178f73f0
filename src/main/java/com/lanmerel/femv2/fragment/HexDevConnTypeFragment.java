/*
 * Shows help slides for a PinConfig, with a segment control choosing its voltage option. The
 * chosen segment index is written into pinConfig, which then gives the help path. That path is
 * remapped under the local ICProg folder and parsed into TipMode entries. Each entry's description
 * file is checked with LocalResManager and added to a SparseArray as a picture or text slide shown
 * by a child LoopViewPagerFragment. The next and exit buttons post a ConnTypeResult carrying the
 * current segment index on the default EventBus.
 */
package com.lanmerel.femv2.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.model.hex.ConnTypeResult;
import com.lanmerel.femv2.model.hex.HelpItemInfo;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.ui.dlg.devConnTypeJava.LoopViewPagerFragment;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.xml.XmlManager;
import com.lanmerel.femv2.xml.mode.PinConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 接口跳线图片显示。
 */

public class HexDevConnTypeFragment extends Fragment {
    private static final String TAG = "HexDevConnTypeFragment";
    private SegmentControlView segmentControlView;
    private int sgmIndex;
    private LoopViewPagerFragment fragment;
    private PinConfig pinConfig;
    private String helpPath;
    /**
     * Slides keyed by entry index. The field is set only in onCreate and cleared at the start of
     * each parse, so the pager keeps seeing the same array across segment changes.
     */
    private SparseArray<HelpItemInfo> itemArray;
    public static final String ITEM_ARRAY_KEY = "item_array_key";
    public static final String PIN_CONFIG_KEY = "pin_config_key";

    public static HexDevConnTypeFragment newInstance(PinConfig pinConfig) {
        HexDevConnTypeFragment fragment = new HexDevConnTypeFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PIN_CONFIG_KEY, pinConfig);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        itemArray = new SparseArray<>();
        if (bundle != null) {
            pinConfig = (PinConfig) bundle.getSerializable(PIN_CONFIG_KEY);
        }
        if (pinConfig != null) {
            // Seeds the flag from the config's own voltage value, so the segment control starts on
            // it and the first help path matches it.
            pinConfig.setVoltageIntFlag(pinConfig.getVoltageInt());
            sgmIndex = pinConfig.getVoltageIntFlag();
            helpPath = pinConfig.getHelpPathWithVolFlag();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dev_type_select, container, false);
        segmentControlView = view.findViewById(R.id.segmentControlView);
        // Set before the listener is attached, so the initial selection does not trigger a second
        // load.
        segmentControlView.setSelectedIndex(sgmIndex);
        setSegmentEvent();
        // Runs before the pager exists; if callbacks come back at once, the fragment field is
        // still null and only the array is filled, which the pager then receives in its arguments.
        resetHelpContent();
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("item_array_key", itemArray);

        fragment = (LoopViewPagerFragment) LoopViewPagerFragment.instantiate(getContext(),
                LoopViewPagerFragment.class.getName(),
                bundle);

        // Uses the child manager with fades in both directions; no back stack entry is added, so
        // Back does not undo it.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out);
        fragmentTransaction.replace(R.id.centerLayout, fragment);
        fragmentTransaction.commitAllowingStateLoss();

        view.findViewById(R.id.next_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next posts false and exit posts true; both carry the segment currently selected.
                EventBus.getDefault().post(new ConnTypeResult(false, sgmIndex));
            }
        });

        view.findViewById(R.id.exit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ConnTypeResult(true, sgmIndex));
            }
        });
        return view;
    }

    private void setSegmentEvent() {
        if (segmentControlView == null) {
            return;
        }
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Selecting the same segment again does nothing; no reload happens.
                if (sgmIndex == newSelectedIndex) {
                    return;
                }
                sgmIndex = newSelectedIndex;
                // The flag must be set before the path is read, since the path depends on it.
                pinConfig.setVoltageIntFlag(sgmIndex);
                helpPath = pinConfig.getHelpPathWithVolFlag();
                resetHelpContent();
            }
        });
    }

    private void resetHelpContent() {
        Log.e(TAG, "resetHelpContent");
        String path = getHelpFullPath();
        if (path == null) {
            return;
        }
        final List<TipMode> list = new ArrayList<TipMode>();
        XmlManager.clearRootNode();

        LocalResManager.getInstance().checkLocalResource(LocalResManager.getRelationPath(path), new LocalResManager.Handler() {
            @Override
            public void onResult() {
                // Unlike the relative path used for the check, parsing reads the absolute ICProg
                // path.
                XmlManager.readHelpTxt(path, list);
                if (list.size() > 0) {
                    try {
                        itemArray.clear();
                        //itemArray currently have 0 item
                        for (int i = 0; i < list.size(); i++) {
                            final String desc = list.get(i).getDesc();
                            // Each description file is resolved in the same folder as the help
                            // file; the full path is rebuilt for every entry.
                            String descFilePath = FileUtils.getFolderName(getHelpFullPath()) + File.separator + desc;
                            final int index = i;
                            LocalResManager.getInstance().checkLocalResource(LocalResManager.getRelationPath(descFilePath), new LocalResManager.Handler() {
                                @Override
                                public void onResult() {
                                    // Pictures get type 0 and keep their path; any other file is
                                    // read as text and shown with type 1.
                                    int type = 1;
                                    if (desc.endsWith(".png") || desc.endsWith(".jpg") || desc.endsWith(".bmp")) {
                                        type = 0;
                                    }
                                    if (type == 0) {
                                        itemArray.append(index, new HelpItemInfo(type, descFilePath,null));
                                    } else {
                                        String txt = FileUtils.readTxtFile(descFilePath);
                                        itemArray.append(index, new HelpItemInfo(type, null, txt));
                                    }
                                    // The pager is refreshed after every entry, not only when all
                                    // entries are present.
                                    if (fragment != null) {
                                        fragment.resetData(itemArray);
                                    }
                                }

                                @Override
                                public void onProgress(int percent) {

                                }

                                // A failed check adds nothing, so that index stays empty in the
                                // pager.
                                @Override
                                public void onError(String message) {

                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError(String message) {

            }
        });

    }

    private String getHelpFullPath() {
        try {
            // Keeps helpPath from "Eeprom" onward and roots it at the local ICProg folder.
            // Example: "x/Eeprom/a/help.txt" becomes "<ICProg>/Eeprom/a/help.txt". A null
            // helpPath, or one without "Eeprom", throws in substring and yields null, so
            // resetHelpContent stops.
            return FileUtils.combinePath(new String[]{
                    AppFolderDef.getPath("ICProg"),
                    helpPath.substring(helpPath.indexOf("Eeprom"))
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
