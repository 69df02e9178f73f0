/*
 * Lists friend-request entries as rows with avatar and nickname. Depending on the relation code,
 * each row also shows either a status text or accept and reject buttons. Rows live in mObjects
 * from the base class, and setData fills it. Each button's tag holds its row position, and the
 * adapter itself is the click listener. onClick reads that tag to fetch the TechInfo and passes it
 * to the callback, which is the Context when that Context implements UserEventCallback. A progress
 * dialog is created on first show and reused.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;

public class FriendRelationAdapter extends BaseArrayAdapter implements View.OnClickListener {
    private String cInitial="";
    private Context context;
    private CustomProgressDialog mDialog;
    /**
     * Null when the Context does not implement UserEventCallback; button taps are then ignored.
     */
    private UserEventCallback callback;
    ViewHolder viewHolder = null;
    /**
     * Implemented by the host to act on the entry whose accept or reject button was tapped.
     */
    public interface UserEventCallback {
        public void onAcceptFriend(TechInfo item);
        public void onRejectFriend(TechInfo item);
    }

    public FriendRelationAdapter(Context context) {
        super(context);
        this.context = context;
        if (context instanceof  UserEventCallback){
            this.callback = (UserEventCallback)context;
        }
    }

    /**
     * Replaces all rows with the given list's contents. No change notification is sent here.
     */
    public void setData(List<TechInfo> dataList){
        mObjects.clear();
        mObjects.addAll(dataList);
    }

    /**
     * Returns the backing list itself, so changes to it alter the rows directly.
     */
    public List<Object> getData(){
        return mObjects;
    }

    @Override
    public int getCount() {

        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Click listeners are attached only when a row is first inflated. Recycled rows keep them,
        // so only the position tags below are refreshed.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_relation_item, null);
            viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name_tv);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name_tv);
            viewHolder.decrible = (TextView) convertView.findViewById(R.id.decrible);
            viewHolder.add_friend_bt = (TextView) convertView.findViewById(R.id.add_friend_bt);
            viewHolder.refuse_friend_bt = (TextView) convertView.findViewById(R.id.refuse_friend_bt);
            viewHolder.add_friend_bt.setOnClickListener(this);
            viewHolder.refuse_friend_bt.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(viewHolder);
        // Reset on every bind, because a recycled row's buttons still carry the position they
        // showed before, and onClick reads these tags.
        viewHolder.add_friend_bt.setTag(position);
        viewHolder.refuse_friend_bt.setTag(position);

        // Every element of mObjects is expected to be a TechInfo, as setData supplies.
        TechInfo item = (TechInfo) getItem(position);
        String nickname= item.getNickName();
        int relation = item.getRelation();

        viewHolder.nickName.setText(nickname);

        // Picasso shows the placeholder while loading and on failure. Loading into a reused image
        // view replaces that view's earlier request.
        Picasso.with(context)
                .load(RongYunServer.getInstance().getAvatarUrl(item.getAvatar()))
                .placeholder(R.mipmap.pictures_no)
                .error(R.mipmap.pictures_no)
                .into(viewHolder.icon_img);
        // Relations 1 to 3 show the description and hide both buttons. Relation 4 hides the
        // description and shows both buttons. Other values
        // leave the visibility of the recycled view unchanged.
        switch (relation){
            case 1:
                viewHolder.decrible.setText(context.getString(R.string.waitForVerification));
                viewHolder.decrible.setVisibility(View.VISIBLE);
                viewHolder.add_friend_bt.setVisibility(View.GONE);
                viewHolder.refuse_friend_bt.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.decrible.setText(context.getString(R.string.added));
                viewHolder.decrible.setVisibility(View.VISIBLE);
                viewHolder.add_friend_bt.setVisibility(View.GONE);
                viewHolder.refuse_friend_bt.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.decrible.setText(context.getString(R.string.refused));
                viewHolder.decrible.setVisibility(View.VISIBLE);
                viewHolder.add_friend_bt.setVisibility(View.GONE);
                viewHolder.refuse_friend_bt.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.decrible.setVisibility(View.GONE);
                viewHolder.add_friend_bt.setVisibility(View.VISIBLE);
                viewHolder.refuse_friend_bt.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon_img;
        public TextView nickName;
        public TextView userName;
        public TextView decrible;
        public TextView add_friend_bt;
        public TextView refuse_friend_bt;
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped button by id. The Integer tag from getView is unboxed to index
        // mObjects, so a tap on row 3 passes mObjects.get(3) to the callback.
        switch (v.getId()) {
            case R.id.add_friend_bt 	:
                if (callback != null) {
                    callback.onAcceptFriend((TechInfo)mObjects.get((int)v.getTag()));
                }
                break;
            case R.id.refuse_friend_bt 	:
                if (callback != null) {
                    callback.onRejectFriend((TechInfo)mObjects.get((int)v.getTag()));
                }
                break;
        }
    }
    private void showProgressDiaglog(){
        // Creates the dialog on first use and reuses it afterwards. It is shown as not cancelable,
        // so only a dismiss call closes it.
        if (mDialog == null) {
            mDialog = CustomProgressDialog.createDialog(context);
        }
        mDialog.dismissAndShowImg(true);
        mDialog.setCancelable(false);
        mDialog.setMessage("").show();
    }
    private void closeProgressDiaglog(){
        // Dismisses only an existing dialog that is showing, so repeated calls do nothing.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
