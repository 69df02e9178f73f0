/*
 * Lets the user choose brands and returns the chosen ids to the calling activity. The current
 * selection and, optionally, the full brand list arrive as Parcelable arrays in the extras. When
 * the full list is absent, onResume fetches it from RongYunServer. Submit puts the adapter's
 * selected ids under "selected_list" with RESULT_OK, and every other exit leaves RESULT_CANCELED.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.presenter.BrandAdapter;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBrandListActivity extends BaseActivity {
	private static String TAG = UpdateBrandListActivity.class.getSimpleName();
	public Context mContext;
	public ListView mBrandLV;
	public Button mBtnSubmit;
	public List<TechInfo.Brand> allBrands;
	public List<TechInfo.Brand> selectedBrands = new ArrayList<TechInfo.Brand>();
	public BrandAdapter mBrandAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the default result up front, so leaving by back or by setting_img reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		mContext = this;
		setContentView(R.layout.activity_updatebrandlist_layout);
		initView();
		mBrandAdapter = new BrandAdapter(mContext);
		mBrandLV.setAdapter(mBrandAdapter);

		// Each Parcelable is cast to TechInfo.Brand. A missing selected array leaves
		// selectedBrands empty.
		Parcelable[] parcels = getIntent().getParcelableArrayExtra("selected_list");
		Parcelable[] allParcels = getIntent().getParcelableArrayExtra("all_list");
		if (parcels != null) {
			for (Parcelable parcel : parcels) {
				selectedBrands.add((TechInfo.Brand) parcel);
			}
		}

		// The adapter is filled here only when the full list was supplied. Otherwise allBrands
		// stays null and onResume fetches it.
		if (allParcels != null) {
			allBrands = new ArrayList<TechInfo.Brand>();
			for (Parcelable parcel : allParcels) {
				allBrands.add((TechInfo.Brand) parcel);
			}

			mBrandAdapter.setData(allBrands, selectedBrands);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches only while allBrands is null, so later resumes after a successful load do not
		// request again.
		if (allBrands == null) {
            RongYunServer.getInstance().getBrandList(new IRSHttpReqCallback() {
                @Override
                public void onResult(Object result) {
                    JSONArray array = (JSONArray)result;
                    // Checked again inside the callback, so a second in-flight response arriving
                    // after the list is built does not append duplicates.
                    if (array != null && allBrands == null) {

                        if (allBrands == null) {
                            allBrands = new ArrayList<TechInfo.Brand>(array.length());
                        }
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // A malformed element is logged and skipped, and the rest of the
                                // array still loads.
                                allBrands.add(TechInfo.Brand.obtain(((JSONObject)array.get(i))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        mBrandAdapter.setData(allBrands, selectedBrands);
                    }
                }

                // On error nothing changes and allBrands stays null, so the next onResume requests
                // the list again.
                @Override
                public void onError(String error) {

                }
            });
        }
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
	}

	public void initView() {
		mBrandLV = (ListView) findViewById(R.id.brand_list);
		mBtnSubmit = (Button) findViewById(R.id.submit_brand_bt);
	}

	/**
	 * setting_img closes the screen with the cancelled result; submit_brand_bt returns the
	 * selection.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.setting_img: {
				finish();
				break;
			}

			case R.id.submit_brand_bt: {
				// The button is disabled against repeat taps and enabled again only when the
				// selection is empty. On success the activity finishes instead.
				mBtnSubmit.setEnabled(false);
				List<Integer> list = mBrandAdapter.getSelectedIds();
				if (list.size() < 1) {
					ToastUtil.showTipMessage(mContext, getString(R.string.selectSpecificBrand) );
					mBtnSubmit.setEnabled(true);
					return;
				}

				Intent dataIntent = new Intent();
				// The cast requires getSelectedIds to return an ArrayList at runtime; any other
				// List type throws ClassCastException here.
				dataIntent.putIntegerArrayListExtra("selected_list", (ArrayList<Integer>)list);
				setResult(RESULT_OK, dataIntent);
				finish();
				break;
			}

			default:
				break;
		}

	}
}
