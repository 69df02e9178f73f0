/*
 * Shows push messages held as JSONObjects, each row with a title, content and a red dot. getView
 * reads four string fields from the item and, for messages with a URL, sets the dot from the read
 * flag. Messages without a URL are marked read in SQLite as soon as they are displayed. Tapping a
 * row that has a URL marks it read and opens LearnDetailActivity on that URL. The mObjects storage
 * and mInflater come from BaseArrayAdapter.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.LearnDetailActivity;
import com.lanmerel.femv2.sqlite.SqliteHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgListAdapter extends BaseArrayAdapter {

    private Context context;

    public PushMsgListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(List<JSONObject> data) {
        // Replaces the contents without notifying the list, so the caller must refresh it.
        this.mObjects.clear();
        this.mObjects.addAll(data);
    }

    public List<Object> getData() {
        // Returns the live list, so changes made to it affect what the adapter shows.
        return this.mObjects;
    }

    @Override
    public int getCount() {
        return this.mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView content;
        public View red_point;
    }

    ViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.listitem_pushmsg, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.red_point = convertView.findViewById(R.id.red_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(viewHolder);
        final SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        JSONObject json = (JSONObject) this.getItem(position);
        String tmptitle = "", tmpcontent = "", url = "", readstate = "";
        // A missing key throws JSONException and skips the reads after it, so later fields stay ""
        // while earlier ones keep their values.
        try {
            tmptitle = (String) json.get("pushmsg_title");
            tmpcontent = (String) json.get("pushmsg_content");
            url = (String) json.get("pushmsg_url");
            readstate = (String) json.get("pushmsg_read");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String title = tmptitle;
        final String content = tmpcontent;
        final String url_final = url;
        viewHolder.title.setText(title);
        viewHolder.content.setText(content);
        // For messages with a URL, a read flag other than "1" or "0" leaves the dot as the
        // recycled row had it.
        if (!TextUtils.isEmpty(url)) {//学习中心推送已读写入
            if ("1".equals(readstate)) {//已读
                viewHolder.red_point.setVisibility(View.INVISIBLE);
            } else if ("0".equals(readstate)) {//未读
                viewHolder.red_point.setVisibility(View.VISIBLE);
            }
        } else {//公告消息推送已读即写入
            // This write runs every time the row is bound, passing the row's title and content to
            // the helper.
            sqliteHelper.updatepushmsgreadstate(title, content);
            viewHolder.red_point.setVisibility(View.INVISIBLE);
        }
        // A new listener per bind captures this row's title, content and URL; taps on rows without
        // a URL do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(url_final)) {
                    sqliteHelper.updatepushmsgreadstate(title, content);
                    Intent intent = new Intent(view.getContext(), LearnDetailActivity.class);
                    // The activity receives the URL under "load_url_key" and "1" under
                    // "ispushmsg".
                    intent.putExtra("load_url_key", url_final);
                    intent.putExtra("ispushmsg", "1");
                    view.getContext().startActivity(intent);
                }
            }
        });
        return convertView;
    }

}
