/*
 * Shows a list of XMLModeTemp groups, each row with a muen1 title. When muen2 is non-empty, the
 * row also shows a second title and a grid of the group's XMLNode entries. The grid is filled by
 * the inner MyAdapter, created anew on every bind. Tapping an entry passes the value of its first
 * child as the command, together with the entry's own value, to HexPresenter.showHelp. Rows whose
 * muen1 equals the memoryOperation string hide their first title, except at position 0 or when the
 * row has no grid.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.ui.NoScrollGridView;
import com.lanmerel.femv2.xml.xml.XMLModeTemp;
import com.lanmerel.femv2.xml.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

public class HexDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private HexPresenter mPresenter;
    private List<XMLModeTemp> datas = new ArrayList<>();
    private String cMuen = "";

    /**
     * Copies data into the adapter's own list, so later changes to the caller's list are not seen
     * here.
     */
    public HexDeviceAdapter(Context context, List<XMLModeTemp> data, HexPresenter presenter){
        mContext = context;
        mPresenter = presenter;
        datas.clear();
        datas.addAll(data);
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged; the caller triggers the redraw.
     */
    public void setData(List<XMLModeTemp> data){
        datas.clear();
        datas.addAll(data);
    }

    public List<XMLModeTemp> getDatas(){
        return datas;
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
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hex_dev_item, null);
            Holder holder = new Holder();
            holder.title0_tv = (TextView) convertView.findViewById(R.id.title0_tv);
            holder.title1_tv = (TextView) convertView.findViewById(R.id.title1_tv);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        }
        Holder hodler = (Holder)convertView.getTag();
        XMLModeTemp item = datas.get(position);
        String muen1 = item.getMuen1();
        String muen2 = item.getMuen2();
        List<XMLNode> nodes = item.getMuens();

        hodler.title0_tv.setText(muen1);

        // 不显示这项
        switch (position){
            case 0:{
                hodler.title0_tv.setVisibility(View.VISIBLE);
                break;
            }
            default:{
                hodler.title0_tv.setVisibility(muen1.equals(mContext.getString(R.string.memoryOperation))
                        ? View.GONE : View.VISIBLE);
                break;
            }
        }

        // A grid is built only when muen2 has text; nodes may be null or empty, which leaves the
        // grid with no entries.
        if(!TextUtils.isEmpty(muen2)) {
            hodler.title1_tv.setText(muen2);
            hodler.title1_tv.setVisibility(View.VISIBLE);
            hodler.gridView.setVisibility(View.VISIBLE);
            List<XMLNode> muens = new ArrayList<>();
            if(nodes != null && nodes.size()>0){
                for (XMLNode node : nodes) {
                    muens.add(node);
                }
            }
            // A new MyAdapter and listener are attached on each bind, because the recycled grid
            // may still hold another row's items.
            MyAdapter adapter = new MyAdapter(mContext);
            adapter.setData(muens);
            hodler.gridView.setAdapter(adapter);
            hodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tapped entry must have at least one child; its first child's value is
                    // the command handed to showHelp, with the entry's value as muen.
                    XMLNode item = (XMLNode) parent.getAdapter().getItem(position);
                    String muen = item.getValue();
                    XMLNode child = item.getChild().get(0);
                    String command = child.getValue();
                    mPresenter.showHelp(command, muen);
                }
            });
        }else{
            hodler.title0_tv.setVisibility(View.VISIBLE);
            hodler.title1_tv.setVisibility(View.GONE);
            hodler.gridView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class Holder{
        public TextView title0_tv;
        public TextView title1_tv;
        public NoScrollGridView gridView;
    }

    /**
     * Grid adapter that builds each cell as a plain TextView in code, with its text underlined and
     * red across its full length.
     */
    class MyAdapter extends  BaseAdapter{

        private List<XMLNode> nodes = new ArrayList<>();
        private Context context;
        MyAdapter(Context context){
            this.context = context;
            nodes.clear();
            nodes = new ArrayList<>();
        }
        /**
         * Copies the given nodes into this adapter's own list; the outer getView always passes a
         * fresh list.
         */
        public void setData(List<XMLNode> node){
            nodes.clear();
            nodes.addAll(node);
        }
        @Override
        public int getCount() {
            if (nodes==null)
                return 0;
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            TextView title;
            if (convertView == null){
                title = new TextView(context);
                title.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT
                ));
                // Padding is set only when the TextView is first created; recycled cells keep it.
                title.setPadding(8, 8, 8, 8);
            }else {
                title = (TextView)convertView;
            }

            String str = nodes.get(position).getValue();
            SpannableString temp = new SpannableString(str);
            temp.setSpan(new UnderlineSpan(),0,temp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.setSpan(new ForegroundColorSpan(Color.RED),0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            title.setText(temp);
            return title;
        }
    }


}
