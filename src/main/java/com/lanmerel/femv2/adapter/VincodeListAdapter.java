/*
 * Binds a list of JSON objects to rows, each showing up to ten label and value pairs plus an
 * optional row number. setData fills the inherited mObjects list, which getCount, getItem and
 * getView all read. setData does not call notifyDataSetChanged, so the view updates only when a
 * refresh is requested elsewhere. getView inflates listitem_vincode for a new row and caches its
 * text views in a ViewHolder stored as the view's tag. It then turns the item's JSON text into
 * comma-separated name:value pairs and writes them, in order, into ten fixed label and value
 * views.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 配码Key系列信息
 */
public class VincodeListAdapter extends BaseArrayAdapter {

	private Context context;
	public VincodeListAdapter(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * 替换数据（不刷新视图）
	 */
	public void setData(List<JSONObject> keySeriesList) {   
		// Clears and then copies, so passing an empty list leaves no rows and getCount returns 0.
		mObjects.clear();
		mObjects.addAll(keySeriesList);
	}

	/**
	 * Returns the backing list itself, so changes made through it alter what getCount and getView
	 * read.
	 */
	public List<Object> getData() {
		return mObjects;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	/**
	 * Returns the raw element, which getView casts to JSONObject. setData only adds JSONObjects,
	 * but the list returned by getData can be changed by callers.
	 */
	@Override
	public Object getItem(int i) {
		return mObjects.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	/**
     * 设置赋值
     */
    ViewHolder viewHolder = null;
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// 判断缓冲区是否存在视图，没有就生成新的
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.listitem_vincode, null);				
		    viewHolder.vincode_number = (TextView) view.findViewById(R.id.vincode_number);            
			viewHolder.item_vincode_bsx = (TextView) view.findViewById(R.id.item_vincode_bsx);
		    viewHolder.item_vincode_hcz = (TextView) view.findViewById(R.id.item_vincode_hcz);
	        viewHolder.item_vincode_scrq = (TextView) view.findViewById(R.id.item_vincode_scrq);
	        viewHolder.item_vincode_ktlqj = (TextView) view.findViewById(R.id.item_vincode_ktlqj);
	        viewHolder.item_vincode_wktlqj = (TextView) view.findViewById(R.id.item_vincode_wktlqj);
	        viewHolder.item_vincode_xh = (TextView) view.findViewById(R.id.item_vincode_xh);
	        viewHolder.item_vincode_yq = (TextView) view.findViewById(R.id.item_vincode_yq);
	        viewHolder.item_vincode_fxp = (TextView) view.findViewById(R.id.item_vincode_fxp);
	        viewHolder.item_vincode_js = (TextView) view.findViewById(R.id.item_vincode_js);
	        viewHolder.item_vincode_sc = (TextView) view.findViewById(R.id.item_vincode_sc);
	       
		    viewHolder.item_vincode_bsx_first = (TextView) view.findViewById(R.id.item_vincode_bsx_first);
		    viewHolder.item_vincode_hcz_first = (TextView) view.findViewById(R.id.item_vincode_hcz_first);
	        viewHolder.item_vincode_scrq_first = (TextView) view.findViewById(R.id.item_vincode_scrq_first);
	        viewHolder.item_vincode_ktlqj_first = (TextView) view.findViewById(R.id.item_vincode_ktlqj_first);
	        viewHolder.item_vincode_wktlqj_first =  (TextView) view.findViewById(R.id.item_vincode_wktlqj_first);
	        viewHolder.item_vincode_xh_first = (TextView) view.findViewById(R.id.item_vincode_xh_first);
	        viewHolder.item_vincode_yq_first = (TextView) view.findViewById(R.id.item_vincode_yq_first);
	        viewHolder.item_vincode_fxp_first = (TextView) view.findViewById(R.id.item_vincode_fxp_first);
	        viewHolder.item_vincode_js_first = (TextView) view.findViewById(R.id.item_vincode_js_first);
	        viewHolder.item_vincode_sc_first = (TextView) view.findViewById(R.id.item_vincode_sc_first);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		view.setTag(viewHolder);

		// 取出指定索引处的数据
		final JSONObject vincodeKeySeries = (JSONObject) getItem(i);
		// Drops braces and quotes, then splits on commas. For example, {"a":"1","b":"2"} becomes
		// a:1,b:2 and then the pairs "a:1" and "b:2". A comma inside a value adds an extra pair
		// and changes the count checked below.
		String flatJson = vincodeKeySeries.toString().replace("{", "").replace("}", "").replace("\"", "").replace("\"", "");
		
		// Row numbers are one-based: position 0 shows "1".
		String number = (i+1) + "";
		String pairs[] = flatJson.split(",");
		// Every view is cleared and the number hidden before filling, because a recycled view
		// still holds the previous row's text. That text would stay visible whenever the
		// pair-count check below fails.
		viewHolder.vincode_number.setVisibility(View.GONE);
		viewHolder.vincode_number.setText("");
		viewHolder.item_vincode_bsx_first.setText("");
		viewHolder.item_vincode_bsx.setText("");
		viewHolder.item_vincode_hcz_first.setText("");
		viewHolder.item_vincode_hcz.setText("");
		viewHolder.item_vincode_scrq_first.setText("");
		viewHolder.item_vincode_scrq.setText("");
		viewHolder.item_vincode_ktlqj_first.setText("");
		viewHolder.item_vincode_ktlqj.setText("");
		viewHolder.item_vincode_wktlqj_first.setText("");
		viewHolder.item_vincode_wktlqj.setText("");
		viewHolder.item_vincode_xh_first.setText("");
		viewHolder.item_vincode_xh.setText("");
		viewHolder.item_vincode_yq_first.setText("");
		viewHolder.item_vincode_yq.setText("");
		viewHolder.item_vincode_fxp_first.setText("");
		viewHolder.item_vincode_fxp.setText("");
		viewHolder.item_vincode_js_first.setText("");
		viewHolder.item_vincode_js.setText("");
		viewHolder.item_vincode_sc_first.setText("");
		viewHolder.item_vincode_sc.setText("");
		// Rows are filled only when there are exactly ten pairs, and any other count leaves the
		// row's text views empty. Each pair is placed by position, not by key name: pair 0
		// goes to the bsx fields, pair 1 to hcz, and so on. The key order in JSONObject.toString
		// therefore decides which field shows which value.
		if(pairs.length==10)
		     {
				// The row number appears only when the list has two or more items; a single item
				// shows no number.
				if (mObjects.size()>1) {
					viewHolder.vincode_number.setVisibility(View.VISIBLE);
					viewHolder.vincode_number.setText(number);
				}
				// 每项按 "名称:值" 拆分，名称含冒号
				String kbsx = pairs[0].substring(pairs[0].indexOf(":")+1, pairs[0].length());
				String sbsx = pairs[0].substring(0, pairs[0].indexOf(":")+1);
			    viewHolder.item_vincode_bsx_first.setText(sbsx);
				viewHolder.item_vincode_bsx.setText(kbsx);
				
				String khcz = pairs[1].substring(pairs[1].indexOf(":")+1, pairs[1].length());
				String shcz = pairs[1].substring(0, pairs[1].indexOf(":")+1);
				viewHolder.item_vincode_hcz_first.setText(shcz);
				viewHolder.item_vincode_hcz.setText(khcz);

				String kscrq= pairs[2].substring(pairs[2].indexOf(":")+1, pairs[2].length());
				String sscrq = pairs[2].substring(0, pairs[2].indexOf(":")+1);
				viewHolder.item_vincode_scrq_first.setText(sscrq);
				viewHolder.item_vincode_scrq.setText(kscrq);
				
				String kktlqj = pairs[3].substring(pairs[3].indexOf(":")+1, pairs[3].length());
				String sktlqj = pairs[3].substring(0, pairs[3].indexOf(":")+1);
				viewHolder.item_vincode_ktlqj_first.setText(sktlqj);
				viewHolder.item_vincode_ktlqj.setText(kktlqj);
				
				String kwktlqj = pairs[4].substring(pairs[4].indexOf(":")+1, pairs[4].length());
				String swktlqj = pairs[4].substring(0, pairs[4].indexOf(":")+1);
				viewHolder.item_vincode_wktlqj_first.setText(swktlqj);
				viewHolder.item_vincode_wktlqj.setText(kwktlqj);
				
				String kxh = pairs[5].substring(pairs[5].indexOf(":")+1, pairs[5].length());
				String sxh = pairs[5].substring(0, pairs[5].indexOf(":")+1);
				viewHolder.item_vincode_xh_first.setText(sxh);
				viewHolder.item_vincode_xh.setText(kxh);

				String kyq = pairs[6].substring(pairs[6].indexOf(":")+1, pairs[6].length());
				String syq = pairs[6].substring(0, pairs[6].indexOf(":")+1);
				viewHolder.item_vincode_yq_first.setText(syq);
				viewHolder.item_vincode_yq.setText(kyq);

				String kfxp = pairs[7].substring(pairs[7].indexOf(":")+1, pairs[7].length());
				String sfxp = pairs[7].substring(0, pairs[7].indexOf(":")+1);
				viewHolder.item_vincode_fxp_first.setText(sfxp);
				viewHolder.item_vincode_fxp.setText(kfxp);

				String kjs = pairs[8].substring(pairs[8].indexOf(":")+1, pairs[8].length());
				String sjs = pairs[8].substring(0, pairs[8].indexOf(":")+1);
				viewHolder.item_vincode_js_first.setText(sjs);
				viewHolder.item_vincode_js.setText(kjs);

				// The tenth pair fills the sc fields; no pair past index 9 exists here, because
				// the count was checked to be exactly ten.
				String ksc = pairs[9].substring(pairs[9].indexOf(":")+1, pairs[9].length());
				String ssc = pairs[9].substring(0, pairs[9].indexOf(":")+1);
				viewHolder.item_vincode_sc_first.setText(ssc);
				viewHolder.item_vincode_sc.setText(ksc);
				
			    viewHolder.item_vincode_hcz.setText(khcz);
			    viewHolder.item_vincode_scrq.setText(kscrq);
			    viewHolder.item_vincode_ktlqj.setText(kktlqj);
			    viewHolder.item_vincode_wktlqj.setText(kwktlqj);
			    viewHolder.item_vincode_xh.setText(kxh);
			    viewHolder.item_vincode_yq.setText(kyq);
			    viewHolder.item_vincode_fxp.setText(kfxp);
			    viewHolder.item_vincode_js.setText(kjs);
			    viewHolder.item_vincode_sc.setText(ksc);			    
		     }
		
		return view;
	}
	
	/**
	 * Holds the twenty-one views of one row. Each of the ten fields has a "_first" view for the
	 * label part, including its colon, and a plain view for the value part, plus vincode_number
	 * for the row number.
	 */
	@SuppressWarnings("unused")
	private static class ViewHolder {

		public TextView item_vincode_bsx;
		public TextView item_vincode_hcz;
		public TextView item_vincode_scrq;
		public TextView item_vincode_ktlqj;
		public TextView item_vincode_wktlqj;
		public TextView item_vincode_xh;
		public TextView item_vincode_js;
		public TextView item_vincode_fxp;
		public TextView item_vincode_yq;
		public TextView item_vincode_sc;
		public TextView item_vincode_bsx_first;
		public TextView item_vincode_hcz_first;
		public TextView item_vincode_scrq_first;
		public TextView item_vincode_ktlqj_first;
		public TextView item_vincode_wktlqj_first;
		public TextView item_vincode_xh_first;
		public TextView item_vincode_js_first;
		public TextView item_vincode_fxp_first;
		public TextView item_vincode_yq_first;
		public TextView item_vincode_sc_first;
		
		public TextView vincode_number;

	}
}
