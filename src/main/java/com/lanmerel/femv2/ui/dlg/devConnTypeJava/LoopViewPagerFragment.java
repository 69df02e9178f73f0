/*
 * Hosts a LoopViewPager with a CircleIndicator that pages through help items passed in as a
 * SparseArray. newInstance stores the array in the arguments. onCreate reads it back, copies it
 * into the list ls and builds the adapter over that list, and onViewCreated then attaches the
 * adapter and indicator. resetData swaps in a new array later and needs onViewCreated to have run
 * first, since it uses the pager and indicator.
 */
package com.lanmerel.femv2.ui.dlg.devConnTypeJava;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.hex.HelpItemInfo;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class LoopViewPagerFragment extends Fragment {
    private static final String ITEM_ARRAY_KEY = "item_array_key";
    private HexHelpPagerAdapter adapter;
    private LoopViewPager viewpager;
    CircleIndicator indicator;
    private SparseArray<HelpItemInfo> itemArray;
    /**
     * The one list shared with the adapter: the adapter is built over it and setList is handed it
     * again, so arr2list refills exactly what the adapter shows.
     */
    private List<HelpItemInfo> ls = new ArrayList<>();

    public LoopViewPagerFragment() {
    }

    /**
     * Carries the items in the arguments Bundle, which is restored when the fragment is recreated.
     */
    public static LoopViewPagerFragment newInstance(SparseArray<HelpItemInfo> itemArray) {
        LoopViewPagerFragment fragment = new LoopViewPagerFragment();
        Bundle args = new Bundle();
        args.putSparseParcelableArray(ITEM_ARRAY_KEY, itemArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                itemArray = getArguments().getSparseParcelableArray(ITEM_ARRAY_KEY);
            } else {
                // With no arguments arr2list does nothing, so the adapter starts with an empty
                // list.
                itemArray = null;
            }
            arr2list(itemArray, ls);
            adapter = new HexHelpPagerAdapter(ls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loop_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            viewpager = (LoopViewPager) view.findViewById(R.id.viewpager);
            indicator = (CircleIndicator) view.findViewById(R.id.indicator);
            viewpager.setAdapter(adapter);
            // The indicator is attached after the adapter is set so it can count the pages.
            indicator.setViewPager(viewpager);
            viewpager.notifyItemSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetData(SparseArray<HelpItemInfo> itemList) {
        //刷新数据（重新设置数组，并刷新内部列表）
        this.itemArray = itemList;
        arr2list(itemArray, ls);
        // setList calls notifyDataSetChanged, and the adapter's POSITION_NONE makes every page
        // rebuild from the new content.
        adapter.setList(ls);
        viewpager.setCurrentItem(0, true);
        // Attaching the indicator again lets it read the pager's new page count.
        indicator.setViewPager(viewpager);
        viewpager.notifyItemSelected();
        viewpager.postInvalidate();
    }

    /**
     * 将数组转换到列表
     */
    private void arr2list(SparseArray<HelpItemInfo> array, List<HelpItemInfo> ls) {
        if (array != null && ls != null) {
            ls.clear();
            // adapter is still null during the first call from onCreate; on later calls clearList
            // empties the same list just cleared and notifies the pager.
            if (null != adapter) {
                adapter.clearList();
            }
            for (int i = 0; i < array.size(); i++) {
                // Looks up by key i, not by position, so the keys must run from 0 to size-1; an
                // absent key adds a null item, for which the adapter builds no page.
                ls.add(array.get(i));
            }
        }
    }
}
