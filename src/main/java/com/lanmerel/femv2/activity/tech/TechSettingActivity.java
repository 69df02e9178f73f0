/*
 * Shows and edits a technician's profile settings: brands, service items, service hours and a
 * Base64-encoded description. On create, the full service and brand catalogs are filled from the
 * local SQLite cache and then refreshed from the server. The user's own profile is read from the
 * cache first and is then replaced by the server copy. Taps on the four sections open picker
 * activities or a time dialog. Each choice is sent to the server, and only its success callback
 * changes the in-memory info, the views and the local database. The fields info, allServices and
 * allBrands are shared by the load callbacks, the click handler and onActivityResult.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.adapter.BrandListAdapter;
import com.lanmerel.femv2.adapter.ServerListAdapter;
import com.lanmerel.femv2.model.tech.TechInfo;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomeGridView;
import com.lanmerel.femv2.ui.TimerPickerDiaglog;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechSettingActivity extends BaseActivity {

    private static String TAG = "TechSettingActivity";

    public GridView mBrandGv;
    public CustomeGridView mServerGv;
    public TextView mDescTv;
    public TextView mServerTimeTv;
    public Context mContext;
    public LinearLayout mServerTimeLL;
    public LinearLayout mDescLL;

    public View mBrandView;
    public View mServerView;

    public BrandListAdapter mBrandListAdapter;
    /**
     * Each request code routes one picker result in onActivityResult and matches one
     * startActivityForResult call in onClick.
     */
    private static final int SERVICE_DESC_REQ_CODE = 100;
    private static final int SERVICE_LIST_REQ_CODE = 101;
    private static final int BRAND_LIST_REQ_CODE = 102;

    /**
     * Stays null until the cache holds the user or the server answers. onClick and
     * onActivityResult dereference it without a check, so they rely on one of those loads having
     * set it.
     */
    public TechInfo info;

    /**
     * SELECTED_LIST carries the current selection out as a typed array. It comes back from the
     * picker as an ArrayList of integer ids under the same key. ALL_LIST carries the full catalog
     * out.
     */
    public final static String SELECTED_LIST = "selected_list";
    public final static String ALL_LIST = "all_list";

    /**
     * Created in preLoadAllList and afterwards cleared and refilled in place, never reassigned.
     * onActivityResult maps the ids returned by the pickers against these lists.
     */
    public List<TechInfo.Service> allServices;
    public List<TechInfo.Brand> allBrands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_tech_setting);
        initView();
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.techSetting));
        // The catalogs are loaded before the profile so they exist when picker results are later
        // mapped back to objects.
        preLoadAllList();
        // Precondition: the starting intent carries extras with "user_id_key" as a numeric string.
        // loadData parses it with Integer.parseInt, which throws on anything else.
        String user_id = getIntent().getExtras().getString("user_id_key");
        loadData(user_id);
    }

    public void initView(){
        mBrandGv = (GridView) findViewById(R.id.brandList_gv);
        mServerGv = (CustomeGridView) findViewById(R.id.serveList_gv);
        mDescTv = (TextView) findViewById(R.id.description_tv);
        mServerTimeTv = (TextView) findViewById(R.id.server_time_tv);
        mServerTimeLL= (LinearLayout) findViewById(R.id.server_time_ll);
        mDescLL= (LinearLayout) findViewById(R.id.descrip_ll);
        mBrandView = findViewById(R.id.brandList_ll);
        mServerView = findViewById(R.id.serveList_ll);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as the user backing out of a picker, changes nothing. The
        // super call at the end still runs.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case SERVICE_DESC_REQ_CODE:
                    final String desc = data.getStringExtra("desc_key");
                    // The text is sent and stored as Base64 of its UTF-8 bytes, while the plain
                    // text is shown. updateUI decodes the same form when it reads from the cache
                    // or the server.
                    final String descBase64 = Base64.encodeToString(desc.getBytes(Charset.forName("utf-8")),Base64.DEFAULT);
                    // This is the same updateUserInfo call the time dialog uses, with a different
                    // field code and value.
                    RongYunServer.getInstance().updateUserInfo(String.valueOf(info.getUserId()),
                            "7",
                            descBase64,null,
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object o) {
                                    // The view, the model and the database row are all updated
                                    // only after the server accepts the change. On error a toast
                                    // is shown and all three keep their old values.
                                    mDescTv.setText(desc);
                                    info.setDescription(descBase64);
                                    SqliteHelper.getInstance().updateUserServiceInfo(info.getUserId(),"description",descBase64);

                                }
                                @Override
                                public void onError(String errorCode) {
                                    ToastUtil.showTipMessage(TechSettingActivity.this,getString(R.string.serviceIntroductionUpdateFail));
                                }
                            });
                    break;
                case SERVICE_LIST_REQ_CODE:
                    final List<Integer> serviceIds = data.getIntegerArrayListExtra(SELECTED_LIST);
                    Log.e(TAG,serviceIds.toString());

                    RongYunServer.getInstance().modifyServices(Integer.toString(info.getUserId()),
                            serviceIds,
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object o) {
                                    // Each returned id is matched to its catalog entry, and the
                                    // result keeps the picker's order. Ids missing from
                                    // allServices are dropped, which leaves zeros at the end of
                                    // selectedIds. For example, ids [3, 9] with only 3 in the
                                    // catalog give the list [3] and the array [3, 0].
                                    if(allServices!=null){
                                        List<TechInfo.Service> selectList = new ArrayList<>(serviceIds.size());
                                        int [] selectedIds = new int[serviceIds.size()];
                                        int j = 0;
                                        for(Integer id:serviceIds){
                                            for (TechInfo.Service service:allServices){
                                                if(id==service.getId()){
                                                    selectList.add(service);
                                                    selectedIds[j++] = id;
                                                    break;
                                                }
                                            }
                                        }
                                        info.setServices(selectList);
                                        showServices(info.getServices());
                                        // The local link table is synced to the same ids that were
                                        // just sent to the server.
                                        SqliteHelper.getInstance().insertAndSynUserServices(info.getUserId(),selectedIds);
                                    }
                                }

                                @Override
                                public void onError(String errorCode) {
                                    ToastUtil.showTipMessage(mContext,getString(R.string.updateServiceProjectFail));
                                }
                            });
                    break;
                case BRAND_LIST_REQ_CODE:
                    final List<Integer> brandIds = data.getIntegerArrayListExtra(SELECTED_LIST);
                    Log.e(TAG,brandIds.toString());
                    RongYunServer.getInstance().modifyBrands(Integer.toString(info.getUserId()),
                            brandIds,
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object o) {
                                    // Brands use the same mapping as services: unknown ids are
                                    // dropped and unused array slots stay 0.
                                    if(allBrands!=null){
                                        List<TechInfo.Brand> selectList = new ArrayList<>(brandIds.size());
                                        int [] selectedIds = new int [brandIds.size()];
                                        int j = 0;
                                        for(Integer id:brandIds){
                                            for (TechInfo.Brand adept:allBrands){
                                                if(id==adept.getId()){
                                                    selectList.add(adept);
                                                    selectedIds[j++]=id;
                                                    break;
                                                }
                                            }
                                        }
                                        info.setBrands(selectList);
                                        showBrands(info.getBrands());
                                        SqliteHelper.getInstance().insertAndSynUserAdepts(info.getUserId(),selectedIds);
                                    }
                                }

                                @Override
                                public void onError(String errorCode) {
                                    ToastUtil.showTipMessage(mContext,getString(R.string.updateServiceProjectFail));
                                }
                            });
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickBackImg(View v) {
        finish();
    }


    /*
        make use of local database.
        first,try to load data from local database.
        with local data,show the UI first.
        secondly,request remote server to get the latest data and update local db and UI.
     */
    private void loadData(String userId) {
        // When the user is not cached, nothing is drawn here and the screen stays blank until the
        // server callback below fills it.
        JSONObject userInfo = SqliteHelper.getInstance().getUserInfo(Integer.parseInt(userId));
        if (userInfo != null) {
            // The model is started from the cached user row's id, nick_name and avatar. Service
            // hours and the description come from a separate table.
            info = new TechInfo(JsonUtil.getInt(userInfo, "id"),
                    JsonUtil.getString(userInfo, "nick_name"),
                    JsonUtil.getString(userInfo, "avatar"));

            JSONObject technician = SqliteHelper.getInstance().getUserServiceInfo(info.getUserId());

            if(technician!=null){
                info.setStartTime(JsonUtil.getString(technician,"time_start"));
                info.setEndTime(JsonUtil.getString(technician,"time_end"));
                info.setDescription(JsonUtil.getString(technician,"description"));

            }
            // Each link row holds the service id under "id_b". getIds collects these ids, and
            // getServicesList then fetches the matching names.
            JSONArray usersServices = SqliteHelper.getInstance().getUserServicesList(info.getUserId());
            if(usersServices!=null){
                int[] ids = getIds(usersServices);
                JSONArray services = SqliteHelper.getInstance().getServicesList(ids);
                if(services!=null){
                    List<TechInfo.Service> mServices = new ArrayList<>(services.length());
                    for(int i=0;i<services.length();i++){
                        // A row that fails to parse is skipped, so the list may be shorter than
                        // the result array.
                        try {
                            mServices.add(new TechInfo.Service(
                                    JsonUtil.getInt((JSONObject)services.get(i),"id"),
                                    JsonUtil.getString((JSONObject)services.get(i),"name")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    info.setServices(mServices);
                }
            }
            JSONArray usersAdepts = SqliteHelper.getInstance().getUserAdeptsList(info.getUserId());
            if(usersAdepts!=null){
                int[] ids = getIds(usersAdepts);
                JSONArray adepts = SqliteHelper.getInstance().getAdeptsList(ids);
                if(adepts!=null){
                    List<TechInfo.Brand> mBrands = new ArrayList<>(adepts.length());
                    for(int j=0;j<adepts.length();j++){
                        try {
                            // Brands also carry a logo, and showBrands shows only that logo.
                            mBrands.add(new TechInfo.Brand(
                                    JsonUtil.getInt((JSONObject) adepts.get(j),"id"),
                                    JsonUtil.getString((JSONObject) adepts.get(j),"name"),
                                    JsonUtil.getString((JSONObject) adepts.get(j),"logo")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    info.setBrands(mBrands);
                }
            }
            // This draws only from cached data. The server request below still runs either way.
            updateUI(info);
        }


        /*
            request remote data to update local database and UI
         */
        RongYunServer.getInstance().
                getUserTechInfo(userId,
                        new IRSHttpReqCallback() {
                            @Override
                            public void onResult(Object data) {
                                // The server reply is parsed into a fresh model keyed by the
                                // intent's user id. A null result leaves whatever the cache
                                // showed.
                                TechInfo obtained = TechInfo.obtain(
                                        Integer.parseInt(userId),
                                        (JSONObject) data);
                                if (obtained != null) {
                                    // The whole model is replaced, so the server copy overrides
                                    // any cached field.
                                    info = obtained;
                                    //update UI
                                    updateUI(info);
                                    //update local database

                                    SqliteHelper.getInstance().insertUserServiceInfo(info.getUserId(),info.getStartTime(),info.getEndTime(),info.getDescription());
                                    // After the UI is redrawn, the hours and description row is
                                    // written, and then the service links and brand links are
                                    // synced to the server's ids.
                                    if(info.getServices()!=null){
                                        int[] selectedIds = new int[info.getServices().size()];
                                        for (int i = 0;i<info.getServices().size();i++){
                                            selectedIds[i] = info.getServices().get(i).getId();
                                        }
                                        SqliteHelper.getInstance().insertAndSynUserServices(info.getUserId(),selectedIds);
                                    }
                                    if(info.getBrands()!=null){
                                        int[] selectedIds = new int[info.getBrands().size()];
                                        for (int i = 0;i<info.getBrands().size();i++){
                                            selectedIds[i] = info.getBrands().get(i).getId();
                                        }
                                        SqliteHelper.getInstance().insertAndSynUserAdepts(info.getUserId(),selectedIds);
                                    }

                                }
                            }

                            @Override
                            public void onError(String errorCode) {

                            }
                        }
                );
    }

    /**
     * Collects the "id_b" column from each link row. A row that throws leaves 0 in its slot, so
     * three rows with a bad middle row give [a, 0, c].
     */
    private int[] getIds(JSONArray usersAdepts) {
        int [] ids = new int[usersAdepts.length()];
        for(int i = 0;i<usersAdepts.length();i++){
            try {
                ids[i] = JsonUtil.getInt((JSONObject) usersAdepts.get(i),"id_b");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    private void preLoadAllList() {
        // The list object is reused. It is cleared only when the cache returns at least one entry,
        // so an empty cache keeps the current contents.
        if(allServices==null)
            allServices = new ArrayList<>();
        // Called with null here to read the catalog, whereas loadData passes specific ids.
        JSONArray services = SqliteHelper.getInstance().getServicesList(null);
        if (services != null && services.length() > 0) {
            allServices.clear();
            for (int i=0;i<services.length();i++){
                try {
                    TechInfo.Service s = TechInfo.Service.obtain((JSONObject)services.get(i));
                    if(s!=null){
                        allServices.add(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        RongYunServer.getInstance().getServiceList( new IRSHttpReqCallback() {

            @Override
            public void onResult(Object data) {
                // A non-null reply replaces the in-memory list completely. allIds has one slot per
                // reply entry: -1 when obtain returns null, 0 when the entry throws. That whole
                // array, placeholders included, goes to synServices.
                JSONArray jsonArray = (JSONArray) data;
                if (jsonArray != null) {
                    //update memory
                    allServices.clear();
                    int allIds[] = new int[jsonArray.length()];
                    for (int i = 0;i<jsonArray.length();i++) {
                        try {
                            TechInfo.Service s = TechInfo.Service.obtain((JSONObject) jsonArray.get(i));
                            if (s==null) {
                                allIds[i] = -1;
                            } else {
                                allServices.add(s);
                                //update local db
                                allIds[i] = s.getId();
                                // Each valid entry is written to the local table as it is read,
                                // before the final sync call.
                                SqliteHelper.getInstance().insertService(s.getId(),s.getName());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SqliteHelper.getInstance().synServices(allIds);

                }
            }

            @Override
            public void onError(String errorCode) {

            }
        });

        if(allBrands==null)
            allBrands = new ArrayList<>();
        // Brands follow the same pattern as services: the cache fills the list first, then the
        // server reply replaces it and is written back with its logo.
        JSONArray adepts = SqliteHelper.getInstance().getAdeptsList(null);
        if ( adepts!= null && adepts.length() > 0) {
            allBrands.clear();
            for (int i=0 ;i<adepts.length();i++){
                try {
                    TechInfo.Brand b = TechInfo.Brand.obtain((JSONObject)adepts.get(i));
                    if(b!=null){
                        allBrands.add(b);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        RongYunServer.getInstance().getBrandList(new IRSHttpReqCallback() {
            @Override
            public void onResult(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                if (jsonArray != null) {
                    //update memory
                    allBrands.clear();
                    int[] allIds = new int[jsonArray.length()];
                    for (int i = 0;i<jsonArray.length();i++) {
                        try {
                            TechInfo.Brand b = TechInfo.Brand.obtain((JSONObject) jsonArray.get(i));
                            if (b == null) {
                                // Position i of allIds mirrors entry i of the reply, with -1
                                // marking an entry that obtain rejected.
                                allIds[i] = -1;
                            } else {
                                allIds[i] = b.getId();
                                allBrands.add(b);
                                //update local db
                                SqliteHelper.getInstance().insertAdept(b.getId(),b.getName(),b.getLogo());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SqliteHelper.getInstance().synAdepts(allIds);

                }
            }

            @Override
            public void onError(String errorCode) {

            }
        });
    }

    private void updateUI(TechInfo info) {
        String desc = info.getDescription();
        // An empty description is replaced by a fixed Base64 constant before decoding.
        if (StringUtils.isEmpty(desc)) {
            desc = "WUVTLCBJIGFtIHRoZSBraW5nIG9mIHRoZSB3b3JsZCEKVA==";
        }
        if (!TextUtils.isEmpty(desc)) {
            byte[] base64data = desc.getBytes(Charset.forName("utf-8"));
            // Base64.decode throws IllegalArgumentException on malformed input. The cached and
            // server descriptions are therefore expected to be Base64 already, as onActivityResult
            // stores them.
            byte[] descBytes = Base64.decode(base64data, Base64.DEFAULT);
            mDescTv.setText(new String(descBytes));
        }
        // The hours show only when both ends are set, formatted as "start-end", for example
        // "09:00-18:00". Otherwise the view keeps its previous text.
        if(!TextUtils.isEmpty(info.getStartTime())&&!TextUtils.isEmpty(info.getEndTime())){
            mServerTimeTv.setText(String.format("%s-%s",info.getStartTime(),info.getEndTime()));
        }
        // Null lists are skipped, so a profile without brands or services leaves those grids as
        // they were.
        if (info.getBrands() != null) {
            showBrands(info.getBrands());
        }

        if (info.getServices() != null) {
            showServices(info.getServices());
        }
    }

    /**
     * A new adapter is built on every call, which replaces the grid contents completely. Only
     * service names are shown.
     */
    private void showServices(List<TechInfo.Service> services) {
        List<String> mData = new ArrayList<>();
        for (TechInfo.Service b : services) {
            mData.add(b.getName());
        }
        ServerListAdapter mServerAdapter = new ServerListAdapter(mContext, R.layout.server_name_list_item, mData);
        mServerGv.setAdapter(mServerAdapter);
    }

    private void showBrands(List<TechInfo.Brand> brands) {
        // The brand adapter is created lazily once and reused. Each call swaps its data for the
        // logo strings and then notifies it.
        if (mBrandListAdapter == null) {
            mBrandListAdapter = new BrandListAdapter(this);
            mBrandGv.setAdapter(mBrandListAdapter);
        }
        List<String> mData = new ArrayList<>();
        for (TechInfo.Brand b : brands) {
            mData.add(b.getLogo());
        }
        mBrandListAdapter.setData(mData);
        mBrandListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity context is wrapped with the language chosen in LanguageChange, so
        // getString calls here resolve in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase,LanguageChange.getLanguage()));
    }

    public void onClick(View v) {
        // Dispatches on the tapped view's id: the services section, the brands section, the hours
        // row or the description row.
        int id = v.getId();

        if (id == R.id.serveList_ll) {
            Intent i = new Intent(mContext, UpdateServerListActivity.class);

            // A list is packed as an array only when it is non-null. If the list is null, that
            // extra is simply absent for the picker.
            if (info.getServices() != null) {
                TechInfo.Service[] selectedArry = new TechInfo.Service[info.getServices().size()];
                i.putExtra(SELECTED_LIST, info.getServices().toArray(selectedArry));
            }

            if (allServices != null) {
                TechInfo.Service[] allArry = new TechInfo.Service[allServices.size()];
                i.putExtra(ALL_LIST, allServices.toArray(allArry));
            }

            // The picker's chosen ids come back to the SERVICE_LIST_REQ_CODE branch of
            // onActivityResult.
            startActivityForResult(i, SERVICE_LIST_REQ_CODE);

        } else if (id == R.id.brandList_ll) {

            Intent i = new Intent(mContext, UpdateBrandListActivity.class);
            if (info.getBrands() != null) {
                TechInfo.Brand[] selectedArry = new TechInfo.Brand[info.getBrands().size()];
                i.putExtra(SELECTED_LIST, info.getBrands().toArray(selectedArry));
            }
            if (allBrands != null) {
                TechInfo.Brand[] allArry = new TechInfo.Brand[allBrands.size()];
                i.putExtra(ALL_LIST, allBrands.toArray(allArry));
            }
            startActivityForResult(i, BRAND_LIST_REQ_CODE);
        }else if(id == R.id.server_time_ll){
            TimerPickerDiaglog dialog = new TimerPickerDiaglog(mContext,R.style.CustomProgressDialog);
            // The dialog is pre-filled from info only when hours are already displayed, and
            // otherwise it opens with its own defaults.
            if (!TextUtils.isEmpty(mServerTimeTv.getText().toString()))
                dialog.setData(info.getStartTime(),info.getEndTime());
            dialog.setListener(new TimerPickerDiaglog.CallBack() {
                @Override
                public void onSelectedTime(final String star, final String end) {
                    // The hours are sent as a JSON object with the keys serveStartTime and
                    // serveEndTime, and the pair is passed as the value of the same update call
                    // used for the description.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("serveStartTime",star);
                        jsonObject.put("serveEndTime",end);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building the JSON fails, a toast is shown and nothing is sent or
                        // changed.
                        ToastUtil.showTipMessage(mContext,getString(R.string.updateServerTimeFail));
                        return ;
                    }
                    final String strJson = jsonObject.toString();
                    RongYunServer.getInstance().updateUserInfo(String.valueOf(info.getUserId()),
                            "6",
                            strJson,null,
                            new IRSHttpReqCallback() {
                                @Override
                                public void onResult(Object o) {
                                    // The model, the text and both database columns are updated
                                    // only after the server accepts the new hours.
                                    info.setStartTime(star);
                                    info.setEndTime(end);
                                    mServerTimeTv.setText(String.format("%s-%s",star,end));
                                    SqliteHelper.getInstance().updateUserServiceInfo(info.getUserId(),"time_start",star);
                                    SqliteHelper.getInstance().updateUserServiceInfo(info.getUserId(),"time_end",end);
                                }

                                @Override
                                public void onError(String errorCode) {
                                    ToastUtil.showTipMessage(mContext,getString(R.string.updateServerTimeFail));
                                }
                            });
                }
            });


            Window dialogWindow=dialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Bottom gravity is set on the window attributes before show so the picker opens at
            // the foot of the screen.
            layoutParams.gravity = Gravity.BOTTOM;
            dialog.show();
        }else if(id== R.id.descrip_ll){
            Intent i = new Intent(this, ServerDescripActivity.class);
            // The currently displayed plain text seeds the editor. The edited text must come back
            // under the same "desc_key" that onActivityResult reads.
            i.putExtra("desc_key",mDescTv.getText());
            startActivityForResult(i, SERVICE_DESC_REQ_CODE);
        }

    }

}
