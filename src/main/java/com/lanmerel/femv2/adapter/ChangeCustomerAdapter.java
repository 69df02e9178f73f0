/*
 * Drives a RecyclerView in which the user picks one customer-service entry from ChangeCustomerBean
 * items. The selection lives in each bean's select flag, and currentCustomerTag caches the index
 * of the selected row. A click clears the old flag, rebinds the old row, marks the new one and
 * passes the bean to the registered OnClickListener. Separately, the entry whose unionId matches
 * customerServiceId is drawn in red with the "current" label.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.ChangeCustomerBean;

import java.util.List;

public class ChangeCustomerAdapter extends RecyclerView.Adapter<ChangeCustomerAdapter.ChangeHolder> {
    public Context mContext;
    public List<ChangeCustomerBean> mList;
    /**
     * Holds -1 when nothing is selected. It is also written during binding, whenever a row whose
     * bean is flagged selected is bound.
     */
    public int currentCustomerTag = -1;
    public OnClickListener mOnClickListener;
    public String customerServiceId;

    public ChangeCustomerAdapter(Context mContext, List<ChangeCustomerBean> mlist) {
        this.mContext = mContext;
        this.mList = mlist;
    }


    /**
     * Clears and refills the same list object given to the constructor, so the caller's list
     * changes too. A null argument is ignored.
     */
    public void setData(List<ChangeCustomerBean> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            // The old index may no longer point to a selected bean in the new data, so it is reset
            // before the rebind.
            currentCustomerTag = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh the rows, so the caller must notify the adapter for the red highlight to
     * move.
     */
    public void setCurrentCustomerId(String customerServiceId) {
        this.customerServiceId = customerServiceId;
    }


    @Override
    public ChangeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_customer_service, parent, false);

        return new ChangeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeHolder holder, int position) {
        // Both listener callbacks return false, so Glide still delivers the result to the target.
        // The failure callback also sets the same image as error().
        Glide.with(mContext).load(mList.get(position).getUserAvatar()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.ivAvatar.setImageResource(R.mipmap.load_img_failed);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.ivAvatar.setImageDrawable(resource);
                return false;
            }
        }).error(R.mipmap.load_img_failed).into(holder.ivAvatar);
        // Highlighting requires a non-empty id. With customerServiceId "u7", only the bean whose
        // unionId is "u7" gets red text and the formatted current-customer string.
        if (!TextUtils.isEmpty(customerServiceId)) {
            if (customerServiceId.equals(mList.get(position).getUnionId())) {
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.ind_red));
                holder.tvName.setText(mContext.getResources().getString(R.string.String_select_customer_current, mList.get(position).getDisplayName()));
            } else {
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tvName.setText(mList.get(position).getDisplayName());
            }
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvName.setText(mList.get(position).getDisplayName());
        }

        if (mList.get(position).isSelect()) {
            // Binding a selected row records its position, which keeps the cached index in line
            // with the data after a full refresh.
            currentCustomerTag = position;
            holder.ivSelectPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelectPoint.setVisibility(View.INVISIBLE);
        }
        holder.rlSelectCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with row 2 selected, tapping row 5 sets bean 2's flag to false, rebinds
                // row 2 so its dot hides, shows the dot on row 5 at once and sets the tag to 5.
                if (currentCustomerTag != -1) {
                    mList.get(currentCustomerTag).setSelect(false);
                    notifyItemChanged(currentCustomerTag);
                }
                holder.ivSelectPoint.setVisibility(View.VISIBLE);
                mList.get(position).setSelect(true);
                currentCustomerTag = position;


                if (mOnClickListener != null) {
                    //通知adapter外部
                    mOnClickListener.OnClick(mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ChangeHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlSelectCustomer;
        public ImageView ivAvatar;
        public TextView tvName;
        public ImageView ivSelectPoint;

        public ChangeHolder(@NonNull View itemView) {
            super(itemView);
            rlSelectCustomer = itemView.findViewById(R.id.rl_select_customer);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.name);
            ivSelectPoint = itemView.findViewById(R.id.iv_select_point);

        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void OnClick(Object selectedCustomer);
    }
}
