/*
 * Shows a RecyclerView of strings, one TextView per row, and reports taps to an optional listener
 * with the tapped string and its position. updateData replaces the whole list reference and
 * redraws every row; a null list shows no rows.
 */
package com.lanmerel.femv2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.R;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {

    // 接口：用于监听点击事件
    public interface OnItemClickListener {
        void onItemClick(String item, int position);
    }

    /**
     * Held by reference, so edits made to the caller's list appear only after a notify call.
     */
    private List<String> dataList;
    private OnItemClickListener listener;

    // 传入数据集合的构造函数
    public TextAdapter(List<String> dataList) {
        this.dataList = dataList;
    }

    // 设置监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context and attachToRoot false keeps the layout's own params
        // and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_item, parent, false); // 加载每一项的布局
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.bind(dataList.get(position), position); // 传入数据和位置
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    // 用于更新数据的方法
    public void updateData(List<String> newData) {
        this.dataList = newData;
        notifyDataSetChanged(); // 通知数据已更改，刷新列表
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text1); // 绑定控件
        }

        /**
         * Each bind replaces the row's click listener, so the captured data and position come from
         * the latest bind. The listener field is read at click time, so setting it after binding
         * still takes effect.
         */
        public void bind(String data, int position) {
            textView.setText(data); // 设置数据显示

            // 点击事件
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(data, position); // 触发点击事件，传入数据和位置
                }
            });
        }
    }
}
