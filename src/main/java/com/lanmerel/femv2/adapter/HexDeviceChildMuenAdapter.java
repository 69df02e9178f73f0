/*
 * Lists XMLNode entries as underlined red text, one per row, using the server_name TextView of the
 * item_textview layout. setData copies the given nodes into the adapter's own list without calling
 * notifyDataSetChanged, so the caller refreshes the view after changing the data.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.xml.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

public class HexDeviceChildMuenAdapter extends BaseAdapter {

    private Context mContext;
    private List<XMLNode> datas = new ArrayList<>();

    public HexDeviceChildMuenAdapter(Context context){
        mContext = context;
    }

    public void setData(List<XMLNode> data){
        datas.clear();
        datas.addAll(data);
    }

    @Override
    public int getCount() {
        if (datas == null){
            return 0;
        }
        return datas.size();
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
        // Row views are inflated once and then recycled; the Holder tag saves the findViewById
        // lookup on later binds.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textview, null);
            Holder holder = new Holder();
            holder.muenItem = (TextView) convertView.findViewById(R.id.server_name);
            convertView.setTag(holder);
        }
        Holder holder = (Holder)convertView.getTag();
        String str = datas.get(position).getValue();
        // Both spans cover the whole value, so every character of the entry is underlined and red;
        // the spans are rebuilt on each bind.
        SpannableString temp = new SpannableString(str);
        temp.setSpan(new UnderlineSpan(),0,temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new ForegroundColorSpan(Color.RED),0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.muenItem.setText(temp);
        return convertView;
    }

    public static class Holder{
        public TextView muenItem;
    }


}
