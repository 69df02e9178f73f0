/*
 * Lists function entries as text rows, each with a help button that opens HelpDetailActivity. The
 * activity receives the entry's help text, plus the title and relation path given to the
 * four-argument constructor. getView writes the displayed name into the text view's tag. The help
 * listener is attached once per inflated row; it reads that tag back and finds the entry again
 * through getnewPosition, so a recycled row opens help for the name it currently shows.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.HelpDetailActivity;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.utils.StringUtils;

import java.util.List;

public class FunctionTextAdapter extends BaseAdapter {

    /**
     * Both stay null when the two-argument constructor is used, and are then passed on as null
     * extras.
     */
    String title,RelationPath;
    private List<FunctionItem> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;

    public FunctionTextAdapter(Context context, List<FunctionItem> mList) {

        mContext = context;
        mDataList = mList;

        mInflater = LayoutInflater.from(context);
    }

    public FunctionTextAdapter(Context context, List<FunctionItem> mList, String title, String relationPath) {

        mContext = context;
        mDataList = mList;

        mInflater = LayoutInflater.from(context);
        this.title = title;
        this.RelationPath = relationPath;

    }

    public void setData(List<FunctionItem> mList) {
        mDataList = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        }

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {

        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }

        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Fetched before binding, so a null item (a position out of range or a null list) leaves
        // the row's previous content in place.
        Object obj = getItem(position);

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.function_text_item, null);
            holder = new ViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.helpLayout = (LinearLayout) convertView.findViewById(R.id.ll_help);

            convertView.setTag(holder);

            holder.helpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // views are recycled, so look the item up by the name shown in this row
                    int i = getnewPosition((String)holder.textView.getTag());

                    // When no name matches, getnewPosition gives -1, and getItem returns null for
                    // that position.
                    FunctionItem item = (FunctionItem) getItem(i);

                    Intent intent =  new Intent(mContext, HelpDetailActivity.class);
                    intent.putExtra("HELPTXT",item.getHelp());
                    intent.putExtra("RelationPath",RelationPath);
                    intent.putExtra("title",title);
                    mContext.startActivity(intent);
                }
            });
        }

        if (obj != null) {
            FunctionItem item = (FunctionItem) obj;
            // Turns each backslash followed by n in a stored name into a real line break, so
            // "Open" backslash-n "File" shows on two lines. The tag holds the same converted text,
            // so getnewPosition compares like with like.
            holder.textView.setText(item.getName().replace("\\n", "\n"));
            holder.textView.setTag(item.getName().replace("\\n", "\n"));

            // The help button is shown only when the entry has help text.
            if (StringUtils.isEmpty(item.getHelp())) {
                holder.helpLayout.setVisibility(View.GONE);
            } else {
                holder.helpLayout.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout helpLayout;
        TextView textView;
    }

    /**
     * A linear search that returns the first entry whose converted name equals name, so with
     * duplicate names the first one wins; it returns -1 when none matches.
     */
    private int getnewPosition(String name) {

        for (int i = 0;i<mDataList.size();i++) {
            if (name.equals(mDataList.get(i).getName().replace("\\n", "\n"))) {
                return  i;
            }
        }

        return -1 ;
    }

}
