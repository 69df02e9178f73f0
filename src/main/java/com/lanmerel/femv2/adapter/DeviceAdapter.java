/*
 * Backs a list of devices, each row showing a device name and a checkbox taken from the device's
 * check flag. The adapter keeps its own list, filled by copying the constructor argument or the
 * setData argument. removeDevice deletes by device id and refreshes the list, while setData leaves
 * the refresh to the caller.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.device.mode.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter
{
   private Context mContext;
   /**
    * Built from a copy of the input, so later changes to the caller's list do not reach the
    * adapter. getDatas, however, exposes this internal list directly.
    */
   private List<DeviceInfo> datas = new ArrayList<DeviceInfo>();

   public DeviceAdapter(Context context, List<DeviceInfo> mDevices){
      mContext = context;
      datas.clear();
      datas.addAll(mDevices);
   }

   /**
    * Does not call notifyDataSetChanged, so the caller must refresh the view.
    */
   public void setData(List<DeviceInfo> devices){
      datas.clear();
      datas.addAll(devices);
   }

   public void removeDevice(DeviceInfo info){
      if(datas != null && info != null){
         for (DeviceInfo d: datas){
            // Matches on getDeviceID() equality, not object identity, and removes only the first
            // match.
            if(d.getDeviceID().equals(info.getDeviceID())){
               datas.remove(d);
               notifyDataSetChanged();
               // Stopping right after the removal is needed, because continuing the for-each over
               // a modified ArrayList throws ConcurrentModificationException.
               break;
            }
         }
      }
   }

   public List<DeviceInfo> getDatas(){
      return datas;
   }

   @Override
   public int getCount()
   {
      return datas == null ? 0 : datas.size();
   }

   @Override
   public DeviceInfo getItem(int position)
   {
      return datas.get(position);
   }

   @Override
   public long getItemId(int id)
   {
      return id;
   }

   @Override
   public View getView(int position, View converV, ViewGroup vg)
   {
      if(converV == null){
         converV = LayoutInflater.from(mContext).inflate(R.layout.item_device_view, null);
         Holder holder = new Holder();
         holder.txtIp = (TextView) converV.findViewById(R.id.device_ip_tv);
         holder.mCheck = (CheckBox) converV.findViewById(R.id.check_chb);

         converV.setTag(holder);
      }
      Holder mHolder = (Holder) converV.getTag();
      DeviceInfo info = getItem(position);
      mHolder.txtIp.setText(info.getName());
      boolean checked = info.isCheck();
      // Set on every bind so a recycled row never keeps the previous device's checked state.
      mHolder.mCheck.setChecked(checked);

      return converV;
   }

   public static class Holder{
      public TextView txtIp;
      public CheckBox mCheck;
   }
}
