/*
 * Shows a list of countries grouped under section headers, built from a map of section key to
 * country list. initData copies the keys into sections, records each section's start index, length
 * and ordinal in sectionInfoMap, and flattens the lists into showList in that same key order.
 * getView uses these tables to show a header only on the first row of each section. Names come out
 * in Chinese or English based on the language read once at construction.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.CountryZoneInfo;
import com.lanmerel.femv2.support.LanguageChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CountryZoneAdapter extends BaseAdapter {
    private Context mContext;

    private Map<String, List<CountryZoneInfo>> dataMap;
    private Map<String, SectionInfo> sectionInfoMap;
    private String[] sections;
    private List<CountryZoneInfo> showList;
    /**
     * LANGUAGE_NO_CHINA shows the Chinese name, and any other value shows the English name.
     */
    private boolean isChina;

    /**
     * isChina is set after initData, which is fine because only getView reads it. A null map
     * leaves sections unset and the list empty.
     */
    public CountryZoneAdapter(Context context, Map<String, List<CountryZoneInfo>> map) {
        mContext = context;
        dataMap = map;
        sectionInfoMap = new HashMap<>();
        showList = new ArrayList<CountryZoneInfo>();
        initData();
        isChina = LanguageChange.getLanguageNO() == LanguageChange.LANGUAGE_NO_CHINA;
    }

    @Override
    public int getCount() {
        if (showList != null) {
            return showList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (showList != null) {
            return showList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.country_zone_item, null);
            holder.maxDesc = (TextView) view.findViewById(R.id.desc_max);
            holder.minDesc = (TextView) view.findViewById(R.id.desc_min);
            holder.sectionText = (TextView) view.findViewById(R.id.section_text);

            // Hidden on both new and recycled rows, because a reused view may have been a
            // section's first row.
            holder.sectionText.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            holder.sectionText.setVisibility(View.GONE);
        }
        CountryZoneInfo info = (CountryZoneInfo) getItem(i);
        int section = getSectionForPosition(i);
        int position = getPositionForSection(section);
        // Example: keys A with 3 countries and B with 2. Position 3 falls in B, which starts at 3,
        // so it shows header "B". Position 4 also maps to B, but 4 ≠ 3, so it has no header.
        if (i == position) {
            holder.sectionText.setVisibility(View.VISIBLE);
        }

        String name = isChina ? info.getCountryCn() : info.getCountryEn();
        holder.maxDesc.setText(name);
        holder.minDesc.setVisibility(View.GONE);
        holder.sectionText.setText(sections[section]);
        return view;
    }

    private class ViewHolder {
        TextView maxDesc;
        TextView minDesc;
        TextView sectionText;
    }

    /**
     * A null map makes initData return early and keeps the previous tables, while dataMap itself
     * becomes null.
     */
    public void resetData(Map<String, List<CountryZoneInfo>> map) {
        dataMap = map;
        initData();
        notifyDataSetChanged();
    }

    private void initData() {
        if (dataMap == null) {
            return;
        }
        sections = getSections(dataMap);
        initSectionMapInfo();
        initShowList();
    }

    private void initShowList() {
        showList.clear();
        // Flattens in the same order as the sections array, so the start indexes computed by
        // initSectionMapInfo match the positions in showList.
        for (String key : sections) {
            List<CountryZoneInfo> cis = dataMap.get(key);
            showList.addAll(cis);
        }
    }

    private void initSectionMapInfo() {
        sectionInfoMap.clear();
        int len = 0;
        int i = 0;
        for (String key : sections) {
            // Each start index is the running total of earlier section sizes, and i is the
            // section's ordinal in sections, used later to index that array.
            sectionInfoMap.put(key, new SectionInfo(key, len, dataMap.get(key).size(), i));
            len += dataMap.get(key).size();

            i++;
        }
    }

    /**
     * The section order is whatever the map's key set iteration yields. A sorted map gives sorted
     * headers.
     */
    private String[] getSections(Map<String, List<CountryZoneInfo>> map) {
        Iterator<String> iterator = map.keySet().iterator();
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        String[] str = new String[list.size()];
        list.toArray(str);
        return str;
    }

    private int getPositionForSection(int section) {
        SectionInfo si = sectionInfoMap.get(sections[section]);
        return si.getStartIndex();
    }

    /**
     * A linear scan over the sections. It returns -1 only when no section's range [start, start +
     * length) contains the position.
     */
    private int getSectionForPosition(int position) {
        for (String key : sections) {
            if (sectionInfoMap.get(key).getStartIndex() <= position
                    && position < sectionInfoMap.get(key).getStartIndex() + sectionInfoMap.get(key).getSecLen()) {
                return sectionInfoMap.get(key).getSection();
            }
        }
        return -1;
    }

    class SectionInfo {
        String secTitle;
        int startIndex;
        int secLen;
        int section;

        public SectionInfo(String secTitle, int start, int len, int section) {
            this.secTitle = secTitle;
            startIndex = start;
            secLen = len;
            this.section = section;
        }

        public String getSecTitle() {
            return secTitle;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getSecLen() {
            return secLen;
        }

        public int getSection() {
            return section;
        }
    }
}
