/*
 * Shows a RecyclerView of ChangeCustomerBean entries from which the user picks one. The choice is
 * tracked twice: by each bean's select flag and by the row index in currentCustomerTag. A click
 * clears the flag on the previous pick, sets it on the clicked row and passes that bean to the
 * optional OnClickListener. setData refills the list passed to the constructor, so that list is
 * shared with the caller and must be mutable.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.ChangeCustomerBean;

import java.util.List;

public class SelectSupportAdapter extends RecyclerView.Adapter<SelectSupportAdapter.ChangeHolder> {

    public Context mContext;
    public List<ChangeCustomerBean> mList;
    public OnClickListener mOnClickListener;
    /**
     * Index of the selected row in mList, or -1 when nothing has been picked since construction or
     * since a setData call with a different list.
     */
    public int currentCustomerTag = -1;
    public String customerServiceId;

    public SelectSupportAdapter(Context context, List<ChangeCustomerBean> user) {
        this.mContext = context;
        this.mList = user;
    }

    /**
     * Null is ignored. A different list replaces mList's contents in place and resets the
     * selection index. Passing mList itself, for example after the caller edited it, only triggers
     * a redraw and keeps the index.
     */
    public void setData(List<ChangeCustomerBean> customerBeanList) {
        if (customerBeanList != null) {
            if (customerBeanList != mList) {
                mList.clear();
                mList.addAll(customerBeanList);
                currentCustomerTag = -1;
            }
            notifyDataSetChanged();
        }
    }

    public void setCurrentCustomerId(String customerServiceId) {
        this.customerServiceId = customerServiceId;
    }

    @Override
    public SelectSupportAdapter.ChangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_select_customer_service, parent, false);
        return new SelectSupportAdapter.ChangeHolder(row);
    }

    @Override
    public void onBindViewHolder(final ChangeHolder holder, final int position) {
        // The listener writes the loaded or failure image into this holder's avatar while the row
        // still shows the same entry. Returning false lets Glide finish its own handling.
        holder.ivAvatar.setTag(R.id.iv_avatar, mList.get(position).getUserAvatar());
        // Cleared before the new load so a recycled row does not show the previous entry's avatar
        // while the request runs.
        holder.ivAvatar.setImageDrawable(null);
        // preload() fetches into Glide's cache without a view target, so the image reaches the row
        // only through these listener callbacks.
        Glide.with(mContext).load(mList.get(position).getUserAvatar()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Object bound = holder.ivAvatar.getTag(R.id.iv_avatar);
                // Null-safe comparison of the view's tagged URL with the request's model. For
                // example, if the row was rebound from URL a to URL b before a finished, bound is
                // b and model is a, so the callback returns without touching the image.
                if (bound == null ? model != null : !bound.equals(model)) return false;
                holder.ivAvatar.setImageResource(R.mipmap.load_img_failed);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Object bound = holder.ivAvatar.getTag(R.id.iv_avatar);
                if (bound == null ? model != null : !bound.equals(model)) return false;
                holder.ivAvatar.setImageDrawable(resource);
                return false;
            }
        }).preload();

        holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.tvName.setText(mList.get(position).getDisplayName());
        // The dot is set from the bean's flag on every bind, so a recycled row never keeps another
        // entry's dot; INVISIBLE keeps its layout space.
        if (mList.get(position).isSelect()) {
            holder.ivSelectPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelectPoint.setVisibility(View.INVISIBLE);
        }
        // A new listener is attached on each bind and captures this holder and this bind's
        // position.
        holder.rlSelectCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unmarks the earlier choice and rebinds that row so its dot disappears. Example:
                // with row 2 picked, clicking row 5 clears bean 2, refreshes row 2, then marks
                // bean 5 and stores 5.
                if (currentCustomerTag != -1) {
                    mList.get(currentCustomerTag).setSelect(false);
                    notifyItemChanged(currentCustomerTag);
                }
                // The clicked row's dot is shown directly instead of through notifyItemChanged.
                holder.ivSelectPoint.setVisibility(View.VISIBLE);
                mList.get(position).setSelect(true);
                currentCustomerTag = position;
                if (mOnClickListener != null)
                    mOnClickListener.OnClick(mList.get(position));
            }
        });

    }

    /**
     * The constructor's list must be non-null, because size is called on it here and setData
     * clears it.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's four views once, when the holder is created.
     */
    public class ChangeHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlSelectCustomer;
        public ImageView ivAvatar;
        public TextView tvName;
        public ImageView ivSelectPoint;

        public ChangeHolder(View itemView) {
            super(itemView);
            rlSelectCustomer = (RelativeLayout) itemView.findViewById(R.id.rl_select_customer);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.name);
            ivSelectPoint = (ImageView) itemView.findViewById(R.id.iv_select_point);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Receives the clicked ChangeCustomerBean typed as Object.
     */
    public interface OnClickListener {
        void OnClick(Object object);
    }
}
