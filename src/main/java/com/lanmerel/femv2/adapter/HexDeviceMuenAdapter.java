/*
 * Fills a list with one red, underlined line of text per XMLModeTemp item, reusing inflated row
 * views through a Holder kept in each view's tag. setData copies entries into the adapter's own
 * list, and getDatas hands out that same list. getView chooses which of the item's two text fields
 * to show. setData does not notify the list view, so callers must refresh it themselves.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.xml.xml.XMLModeTemp;

import java.util.ArrayList;
import java.util.List;

public class HexDeviceMuenAdapter extends BaseAdapter {

    private List<XMLModeTemp> datas = new ArrayList<>();
    private Context mContext;

    public HexDeviceMuenAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<XMLModeTemp> datas) {
        // Clearing before addAll means that passing the list from getDatas empties the adapter,
        // because the source is cleared before it is copied; a null argument throws in addAll.
        this.datas.clear();
        this.datas.addAll(datas);
    }

    public List<XMLModeTemp> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Only a new row inflates the layout and looks up its text view; a recycled row reuses
            // the Holder from its tag.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_textview, null);
            holder = new Holder();

            holder.muenItem = (TextView) convertView
                    .findViewById(R.id.server_name);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        XMLModeTemp xmlModeTemp = datas.get(position);
        String muen1 = xmlModeTemp.getMuen1();
        String muen2 = xmlModeTemp.getMuen2();
        // muen2 is shown whenever it has text; an item whose muen2 is "" or null shows muen1
        // instead, which must then be non-null for SpannableString.
        if (TextUtils.isEmpty(muen2)) {
            SpannableString spanText1 = new SpannableString(muen1);
            // Both spans run from 0 to the string's length, so every character is underlined and
            // colored.
            spanText1.setSpan(new UnderlineSpan(), 0, spanText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText1.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.muenItem.setText(spanText1);
        } else {
            SpannableString spanText2 = new SpannableString(muen2);
            spanText2.setSpan(new UnderlineSpan(), 0, spanText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText2.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.muenItem.setText(spanText2);
        }
        return convertView;
    }

    public static class Holder {
        public TextView muenItem;
    }

}
