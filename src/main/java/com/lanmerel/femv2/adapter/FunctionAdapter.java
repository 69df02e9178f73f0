/*
 * Supplies rows for a two-column grid of function entries, each with a name and an icon taken
 * either from a bundled drawable or from an image file. The constructor and setData both run
 * checkInvalidateItem, which may append one hidden placeholder item to the list. getCount,
 * isEnabled and getView then treat the last position as that placeholder, drawing it invisible and
 * making it unclickable. getView also sets padding and background colour from the position, so
 * cells line up in two columns with alternating row shades.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ScreenUtil;

import java.io.FileInputStream;
import java.util.List;

public class FunctionAdapter extends BaseAdapter {

    /**
     * This is the same list object the caller passes in, and the placeholder is appended to it
     * directly, so the caller's list also grows by one.
     */
    private List<FunctionItem> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isShowBottomTextView;
    /**
     * True only when checkInvalidateItem appended the placeholder, which then sits at index
     * getCount()-1.
     */
    private boolean isHasInvalidate = false;

    public FunctionAdapter(Context context, List<FunctionItem> mList,boolean isShowBottomTextView) {

        mContext = context;
        mDataList = mList;

        // Runs after mDataList is set, so the placeholder is already counted by the first getCount
        // call.
        checkInvalidateItem();

        mInflater = LayoutInflater.from(context);
        this.isShowBottomTextView = isShowBottomTextView;
    }

    public void setData(List<FunctionItem> mList) {
        mDataList = mList;
        checkInvalidateItem();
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
    public boolean isEnabled(int position) {
        if(isInvalidateItem(position)) {
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions and a null list give null rather than throwing, and getView
        // checks for that null.
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }

        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.function_item, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.textView = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        }

        // The placeholder keeps its cell but hides both its content and its background, so the
        // grid keeps its shape without showing an entry.
        if(isInvalidateItem(position)) {
            convertView.findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.rl_gridview_bg).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rl_gridview_bg).setVisibility(View.VISIBLE);

            Object obj = getItem(position);
            if (obj != null) {
                FunctionItem item = (FunctionItem) obj;
                holder.textView.setText(item.getName());
                if (isShowBottomTextView) {
                    holder.textView.setVisibility(View.VISIBLE);

                } else {
                    holder.textView.setVisibility(View.GONE);
                }

                // The name "isn" selects a bundled drawable instead of an image file.
                if(item.getName().equals("isn")){
                    holder.imageView.setImageDrawable(mContext.getDrawable(R.mipmap.isn));
                    holder.imageView.setVisibility(View.VISIBLE);
                }else {
                    try{
                        if(item.getImgPath() != null) {
                            // The file path is the ".using" app folder joined with the item's
                            // relative image path, and try-with-resources closes the stream even
                            // if decoding fails.
                            try (FileInputStream in = new FileInputStream(FileUtils.combinePath(new String[]{AppFolderDef.getPath(".using"), item.getImgPath()}))) {
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                holder.imageView.setImageBitmap(bitmap);
                            }
                            holder.imageView.setVisibility(View.VISIBLE);
                        }else{
                            holder.imageView.setVisibility(View.GONE);
                        }
                    }catch (Exception ex){

                        ex.printStackTrace();
                    }
                }



            }
        }


        // For UI: two columns, alternating padding and row colours
        if (position % 2 == 0) {
            // Even positions form the left column and get the wider left padding (32dp left, 16dp
            // right); odd positions mirror this, so position 5 gets 16dp left and 32dp right.
            convertView.setPadding(ScreenUtil.dp2px(32), ScreenUtil.dp2px(8), ScreenUtil.dp2px(16), ScreenUtil.dp2px(8));
        } else {
            convertView.setPadding(ScreenUtil.dp2px(16), ScreenUtil.dp2px(8), ScreenUtil.dp2px(32), ScreenUtil.dp2px(8));
        }

        // position / 2 is the row index: positions 0 and 1 are row 0 (light), 2 and 3 are row 1
        // (grey), and 4 and 5 are row 2 (light again).
        if ((position / 2) % 2 == 0) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.function_list_item_whitef8));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.function_list_item_W_GRAY));
        }

        return convertView;
    }

    class ViewHolder {

        ImageView imageView;
        TextView textView;
    }

    /**
     * Appends a blank FunctionItem only when size % 4 is 3. Seven items give remainder 3 and
     * become eight, while six items (remainder 2) or five (remainder 1) stay unchanged. The flag
     * is reset first, so a later call where the condition fails clears it.
     */
    private void checkInvalidateItem() {
        isHasInvalidate = false;
        if(mDataList != null && mDataList.size() % 4 > 2) {
            FunctionItem invalidateItem = new FunctionItem(); // hidden placeholder filling the last row of the grid
            mDataList.add(invalidateItem);
            isHasInvalidate = true;
        }
    }

    /**
     * A position is the placeholder only when one was added and the position is the last index.
     */
    private boolean isInvalidateItem(int position) {
        return isHasInvalidate && (getCount()-1 == position);
    }
}
