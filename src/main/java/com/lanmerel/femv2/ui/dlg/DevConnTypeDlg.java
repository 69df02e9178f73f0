/*
 * A fragment dialog driven by a device connection info passed in through its arguments.
 * newInstance serializes the DevConnInfo into the Bundle, and onCreate reads it back and derives
 * the segment index and help path from its config. onCreateView inflates the layout and places a
 * LoopViewPagerFragment into its fragment_container.
 */
package com.lanmerel.femv2.ui.dlg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.hex.DevConnInfo;
import com.lanmerel.femv2.model.hex.HelpItemInfo;
import com.lanmerel.femv2.ui.dlg.devConnTypeJava.LoopViewPagerFragment;

public class DevConnTypeDlg extends BasicFragmentDlg{


    /**
     * The Bundle key under which newInstance stores the DevConnInfo and onCreate reads it back.
     */
    public static final String  ARG_KEY = "arg_key";
    private DevConnInfo devConnInfo;
    private SegmentControlView segmentControlView;
    private  LoopViewPagerFragment fragment;
    private int sgmIndex;
    private String helpPath;

    private SparseArray<HelpItemInfo> itemArray;
    /**
     * Passing the info through arguments rather than a constructor lets the framework restore it
     * when it recreates the fragment.
     */
    public static DevConnTypeDlg newInstance(DevConnInfo connInfo) {
        DevConnTypeDlg dlg = new DevConnTypeDlg();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY, connInfo);
        dlg.setArguments(args);
        return  dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        itemArray = new SparseArray<HelpItemInfo>();
        // With no arguments or no value under the key, devConnInfo stays null and sgmIndex and
        // helpPath keep their defaults of 0 and null.
        devConnInfo = args != null ? (DevConnInfo) args.getSerializable(ARG_KEY) : null;
        if (devConnInfo != null) {
            // The config's voltage value is copied into its flag first, so the index and help path
            // read next reflect the current voltage.
            devConnInfo.getConfig().setVoltageIntFlag(devConnInfo.getConfig().getVoltageInt());
            sgmIndex = devConnInfo.getConfig().getVoltageIntFlag();
            helpPath = devConnInfo.getConfig().getHelpPathWithVolFlag();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater lf = getLayoutInflater();
        View mView = lf.inflate(R.layout.dialog_dev_type_select, null);
        segmentControlView = mView.findViewById(R.id.segmentControlView);
        // The listener only logs the new index; changing the segment switches nothing else here.
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                Log.e("DevConnType", "new selected index:" + newSelectedIndex);
            }
        });

        try {
            // Any exception while building or committing the transaction is printed, and the view
            // is still returned with its container left empty.
            Fragment mFragment = Fragment.instantiate(getContext(), LoopViewPagerFragment.class.getName());
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // 设置切换动画
            fragmentTransaction.setCustomAnimations(
                    android.R.anim.fade_in,    // enter
                    android.R.anim.fade_out,   // exit
                    android.R.anim.fade_in,    // popEnter (返回时)
                    android.R.anim.fade_out    // popExit (返回时)
            );
            fragmentTransaction
                    .replace(R.id.fragment_container, mFragment);
            // The fade animations apply both when the fragment enters and when it is popped, and
            // the back stack entry lets a back press pop it.
            fragmentTransaction.addToBackStack(LoopViewPagerFragment.class.getName());

            // commit only schedules the transaction; it runs later on the main thread.
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mType = BasicDlg.DLG_TYPE_DEV_CONN_TYPE;
    }

}
