/*
 * Turns a list of HelpItemInfo help pages into ViewPager pages. For each position, instantiateItem
 * reads the item's type and builds an image view, a text view, or an image stacked above a text.
 * It adds that view to the container and returns it as the page key, which isViewFromObject
 * compares directly and destroyItem removes. The list can be replaced or emptied. Because
 * getItemPosition always answers POSITION_NONE, every notifyDataSetChanged makes the pager drop
 * and rebuild all pages.
 */
package com.lanmerel.femv2.ui.dlg.devConnTypeJava;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanmerel.femv2.model.hex.HelpItemInfo;
import com.lanmerel.femv2.ui.HelpDetailImageViewForLocal;

import java.util.List;

public class HexHelpPagerAdapter extends PagerAdapter {
    /**
     * May be null; getCount then reports zero pages and instantiateItem builds nothing.
     */
    private List<HelpItemInfo> list;
    public HexHelpPagerAdapter(List<HelpItemInfo> listData) {
        this.list = listData;
    }

    @Override
    public int getCount() {
        if(list!=null)
            return list.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null for a null item, for a type other than 0, 1, 2 or 4, or when an exception is
        // thrown before assignment, so the pager then gets null for that position.
        View view = null;
        if(list!=null){
            if(list.size()>=1) {
                if (list.get(position) != null) {
                    try {
                        if (list.get(position).getType() == 0) {
                            HelpDetailImageViewForLocal h = new HelpDetailImageViewForLocal(container.getContext());
                            h.setImageBitmap(getBitmap(list.get(position).getBitmapPath()));
                            // The two -1 arguments are MATCH_PARENT width and height, so each page
                            // fills the pager.
                            container.addView(h, -1, -1);
                            view = h;
                        } else if (1 == list.get(position).getType()) {
                            TextView tv = new TextView(container.getContext());
                            tv.setText(list.get(position).getText());
                            tv.setPadding(20, 20, 20, 20);
                            tv.setTextSize(18);
                            container.addView(tv, -1, -1);
                            view = tv;
                        } else if (2 == list.get(position).getType()) {
                            TextView tv = new TextView(container.getContext());
                            tv.setText(list.get(position).getText());
                            tv.setPadding(20, 20, 20, 20);
                            tv.setTextSize(18f);
                            container.addView(tv, -1, -1);
                            view = tv;
                        }else if (4 == list.get(position).getType()) {
                            LinearLayout l = new LinearLayout(container.getContext());
                            HelpDetailImageViewForLocal h = new HelpDetailImageViewForLocal(container.getContext());
                            h.setImageBitmap(getBitmap(list.get(position).getBitmapPath()));

                            TextView tv = new TextView(container.getContext());
                            tv.setText(list.get(position).getText());
                            tv.setPadding(20, 20, 20, 20);
                            tv.setTextSize(18);
                            l.setOrientation(LinearLayout.VERTICAL);
                            // Width MATCH_PARENT, height 0 and weight 6 against the text's 1.5: of
                            // 7.5 weight units the image takes 6, which is 80% of the height, and
                            // the text the other 20%.
                            LinearLayout.LayoutParams p0=new LinearLayout.LayoutParams(-1,0,6);
                            l.addView(h,p0);
                            LinearLayout.LayoutParams p1=new LinearLayout.LayoutParams(-1,0,1.5f);
                            l.addView(tv,p1);
                            container.addView(l, -1, -1);
                            view = l;
                        }
                    } catch (Exception e) {
                        // Errors while building are only printed; the method still returns
                        // whatever view had been assigned, possibly null.
                        e.printStackTrace();
                    }
                }
            }
        }
        return view;
    }

    public Bitmap getBitmap(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888, so large help
        // images take less memory. decodeFile returns null if the path cannot be decoded, which
        // leaves the image view empty.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath,options);
    }

    public List<HelpItemInfo> getList(){
        return list;
    }
    public void setList(List<HelpItemInfo> newList){
        // Keeps the caller's list object without copying it, so later changes to that list show on
        // the next refresh.
        this.list = newList;
        this.notifyDataSetChanged();
    }
    public void clearList(){
        // Empties the list in place, which also empties any list the caller shares with this
        // adapter; a null list throws here.
        this.list.clear();
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as removed, so setList and clearList rebuild all pages
        // instead of keeping stale ones.
        return POSITION_NONE;
    }
}
