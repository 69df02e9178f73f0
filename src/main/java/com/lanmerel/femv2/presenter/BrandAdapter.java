package com.lanmerel.femv2.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.BaseArrayAdapter;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.rong_yun_server.RongYunServer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand list with a check box per row (logo, name, box). The selection is kept as brand ids, so
 * it is matched by id, not by object. Rows are built in code.
 */
public class BrandAdapter extends BaseArrayAdapter {

    private final Context mContext;
    private List<TechInfo.Brand> allBrands;
    private final ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    public BrandAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Shows allBrands (may be null, then nothing is shown) and ticks those in selectedBrands.
     */
    public void setData(List<TechInfo.Brand> allBrands, List<TechInfo.Brand> selectedBrands) {
        this.allBrands = allBrands;
        selectedIds.clear();
        if (selectedBrands != null) {
            for (TechInfo.Brand brand : selectedBrands) {
                selectedIds.add(brand.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The live list of ticked brand ids, in the order they were ticked.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getCount() {
        return allBrands == null ? 0 : allBrands.size();
    }

    @Override
    public Object getItem(int i) {
        return allBrands.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = createRow(holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TechInfo.Brand brand = allBrands.get(i);
        holder.name.setText(brand.getName());
        Picasso.with(mContext)
                .load(RongYunServer.getInstance().getAvatarUrl(brand.getLogo()))
                .placeholder(R.mipmap.loading_img)
                .error(R.mipmap.load_img_failed)
                .into(holder.logo);
        // The old listener is removed before setChecked, so a recycled row never changes the
        // selection of the brand it showed before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(selectedIds.contains(brand.getId()));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer id = brand.getId();
                if (isChecked) {
                    if (!selectedIds.contains(id)) {
                        selectedIds.add(id);
                    }
                } else {
                    selectedIds.remove(id);
                }
            }
        });
        return view;
    }

    private View createRow(ViewHolder holder) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        int logoSize = (int) (40 * density);

        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.logo = new ImageView(mContext);
        holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(holder.logo, new LinearLayout.LayoutParams(logoSize, logoSize));

        holder.name = new TextView(mContext);
        holder.name.setPadding(padding, 0, padding, 0);
        row.addView(holder.name, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        holder.check = new CheckBox(mContext);
        row.addView(holder.check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static class ViewHolder {
        ImageView logo;
        TextView name;
        CheckBox check;
    }
}
