/*
 * Shows FAQ entries from a JSON array, one row per element with its "title" string above its
 * "link" string. setItemTitles swaps the array and refreshes the list. A null array yields no
 * rows.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqAdapter extends BaseAdapter {
    private JSONArray itemList;
    private Context context;

    public FaqAdapter(JSONArray itemList,Context context){
        this.itemList=itemList;
        this.context=context;
    }

    public void setItemTitles(JSONArray itemList){
        this.itemList=itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(itemList!=null){
            return itemList.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the array is null or has no value at the position,
        // since JSONArray.get raises JSONException there.
        try {
            if(itemList!=null){
                return itemList.get(position);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its holder as a tag. A new row is inflated, its two text
        // views are cached, and the holder is tagged.
        if(convertView!=null){
            holder= (Holder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(context).inflate(R.layout.faq_item,null);
            holder=new Holder();
            holder.itemView= (TextView) convertView.findViewById(R.id.itemTextView);
            holder.itemUrlView= (TextView) convertView.findViewById(R.id.itemUrlTextView);
            convertView.setTag(holder);
        }
        // If an element lacks "title" or "link", the JSONException is only logged. The row then
        // keeps the text of its recycled view or the layout's default.
        try {
            JSONObject jsonObject=(JSONObject) itemList.get(position);
            holder.itemView.setText(jsonObject.getString("title"));
            holder.itemUrlView.setText(jsonObject.getString("link"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Holder{
        TextView itemView;
        TextView itemUrlView;
    }
}
