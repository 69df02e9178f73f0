/*
 * Runs the ad splash screen. It reads the ad list for the current language from
 * data/adimg/<zh|en>/img.txt, decodes each listed image into a Bitmap and shows the images one by
 * one, each for its own duration in seconds. Two handlers drive the screen: handlerforimg steps
 * indexforimg through the images, while handler counts down count, which starts as the sum of all
 * durations, shows the seconds left and opens MainActivity at zero. Tapping the image opens
 * ShopActivity with that ad's link, and tapping jump leaves at once. isactivity gates both
 * handlers and is cleared whenever the screen leaves.
 */
package com.lanmerel.femv2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.AdvertisementBean;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.UIHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity {

    private final static String TAG = "AdvertisementActivity";
    /*接受数据变量*/
    private  ArrayList<String> mListForadimgs = new ArrayList<String>() ;
    /**
     * Holds the bitmaps in the same order as mListForadimgs and mapArrayList, so one index selects
     * an image, its link and its duration.
     */
    private  ArrayList<Bitmap> mListFordrawble = new ArrayList<Bitmap>() ;
    /**
     * One map per ad, with string values under "url", "link" and "yhdelay" (the duration in
     * seconds).
     */
    private List<HashMap> mapArrayList = new ArrayList<HashMap>();
    /*全局变量*/
    String yhdelay = "2";//默认延时时间
    private Animation animation;
    private int totoaltime = 0;
    private boolean isClick = false;
    /**
     * Seconds left before leaving for MainActivity; set from the ad durations during parsing and
     * lowered by one on each handler message.
     */
    private int count = 0;
    /**
     * Index of the image on screen; the click listener reads the link at this index.
     */
    private int indexforimg = 0;//图片索引
    private boolean isactivity = false;

    private TextView title,jump;
    private FrameLayout layou2;
    private LinearLayout layou1;

    /*控件*/
    private ImageView advertisementbackground;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageChange.setLanguage(this, LanguageChange.getLanguage());
        setContentView(R.layout.activity_advertisement);
        //1.获取存放目录
        String path = AppFolderDef.getPath("data");
        final String language = LanguageChange.getLanguage();//获得系统语言环境
        /*初始化*/
        isactivity = true;
        // Fills mListForadimgs, mapArrayList and count before any handler runs. On failure it
        // opens MainActivity, finishes and clears isactivity, so onCreate stops here.
        getimgtxtlist2(language);//2.解析json文件获得需要的数据
        if (!isactivity) return;

        //3.依据mListForadimg 解析本地存储中的png文件成Bitmap
        for (int i = 0 ; i <mListForadimgs.size(); i++){

            Bitmap bm = null;
            FileInputStream Fis = null;
            try {
                /*再依据目录存取png文件设置控件图片*/
                /*读取文件*/
                Fis = new FileInputStream(mListForadimgs.get(i));
                bm = BitmapFactory.decodeStream(Fis);
                mListFordrawble.add(bm);


            } catch (FileNotFoundException e) {
                // If a listed image is missing on disk, the screen is abandoned: it goes to
                // MainActivity, drops pending messages and stops onCreate before any view is set
                // up.
                UIHelper.showActivity(AdvertisementActivity.this, MainActivity.class);handler.removeCallbacksAndMessages(null);handlerforimg.removeCallbacksAndMessages(null);finish();
                e.printStackTrace();
                isactivity = false;
                return;
            } finally {
                if (Fis != null) {
                    try { Fis.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }

        }

        /*2.控件*/
        title = (TextView) findViewById(R.id.title);
        jump  = (TextView) findViewById(R.id.jump);
        layou2 = (FrameLayout) findViewById(R.id.layou2);
        layou1 = (LinearLayout) findViewById(R.id.layou1);
        //3.控件事件 点击事件
        jump.setOnClickListener(     // 跳转到主页
                new View.OnClickListener(){
                    public void onClick(View v){
                        // With count at zero, the next handler message lowers it to -1, which
                        // meets count <= 0 and opens MainActivity right away.
                        count = 0 ;
                        handler.sendEmptyMessage(0);
                    }
                }
        );
        advertisementbackground = (ImageView) findViewById(R.id.advertisementbackground);
        if (mListFordrawble.size() > 0){
            advertisementbackground.setImageBitmap(mListFordrawble.get(0));
            // Example: a first ad with duration 3 stays on screen for 3000 ms before handlerforimg
            // moves to the second.
            int senddelay = Integer.parseInt((String) mapArrayList.get(0).get("yhdelay"));
            handlerforimg.sendEmptyMessageDelayed(0, senddelay * 1000);
        }
        //开始启动计时器等待跳转
        handler.sendEmptyMessage(0);

        advertisementbackground.setOnClickListener(     // 打开广告链接
                new View.OnClickListener(){
                    public void onClick(View v){
                        String link = (String) mapArrayList.get(indexforimg).get("link");
                        // Only a non-empty link leaves the screen. Both handlers are stopped first
                        // so the countdown can't also start MainActivity.
                        if (link != null && !"".equals(link))
                        {
                            handler.removeCallbacksAndMessages(null);handlerforimg.removeCallbacksAndMessages(null);
                            Intent intent = new Intent(AdvertisementActivity.this,ShopActivity.class);
                            // ShopActivity gets the link already carrying the yhdelay and language
                            // parameters that getimgtxtlist2 added.
                            intent.putExtra("isfromadvertisementactivity","1");
                            intent.putExtra("load_url_key", link);
                            startActivity(intent);
                            isactivity = false;
                            finish();
                        }
                    }
                }
        );
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag turns any message still queued on either handler into a no-op once the
        // screen is gone.
        isactivity = false;
    }

    /**
     * Parses img.txt with Gson as a JSON list of AdvertisementBean.DataBean and fills
     * mListForadimgs, mapArrayList and count in list order. Any exception, such as a missing file
     * or an image_url without "/", sends the user to MainActivity and clears isactivity. Entries
     * parsed before the failure stay in the lists.
     */
    private void getimgtxtlist2(String language)
    {
        String filePath =  AppFolderDef.getPath("data")+"/adimg/zh/img.txt";//获取img存放目录加文件名
        String fileBasePath =  AppFolderDef.getPath("data")+"/adimg/zh/";

        // Any language string containing "en" uses the en folder; every other language falls back
        // to zh.
        if (language.contains("en")) {//英文
            filePath =  AppFolderDef.getPath("data")+"/adimg/en/img.txt";//获取img存放目录加文件名
            fileBasePath =  AppFolderDef.getPath("data")+"/adimg/en/";//获取img en存放目录
        }
        try {


            String str = FileUtils.readTxtFile(filePath);
            Gson gson =new Gson();
            List<AdvertisementBean.DataBean> data = gson.fromJson(str, new TypeToken<List<AdvertisementBean.DataBean>>(){}.getType());
            for (AdvertisementBean.DataBean advertisementBean:data
            ) {
                HashMap imgstatus = new HashMap();
                imgstatus.put("url",advertisementBean.getImage_url());
                String  stringurl = advertisementBean.getImage_url();
                //重定向url获取最后的img
                final String lastimgname = stringurl.substring(advertisementBean.getImage_url().lastIndexOf("/"));
                mListForadimgs.add(fileBasePath + lastimgname);
                String stringlinkurl = advertisementBean.getLink();
                // Example: link "shop?id=1" with duration 5 and language "zh" becomes
                // "shop?id=1&yhdelay=5&language=zh". A link without "?" gets "?" in place of the
                // first "&", and an empty link is stored as it is.
                if (!"".equals(stringlinkurl)) {
                    if (stringlinkurl.contains("?"))
                        stringlinkurl = stringlinkurl+ "&yhdelay=" + advertisementBean.getDuration()  + "&language=" + advertisementBean.getLanguage();
                    else
                        stringlinkurl = stringlinkurl+ "?yhdelay=" + advertisementBean.getDuration()  + "&language=" + advertisementBean.getLanguage();
                }

                this.count  = this.count + advertisementBean.getDuration();
                imgstatus.put("link",stringlinkurl);
                imgstatus.put("yhdelay","" + advertisementBean.getDuration());
                mapArrayList.add(imgstatus);
            }
        } catch (Exception e) {
            isactivity = false;
            handler.removeCallbacksAndMessages(null);handlerforimg.removeCallbacksAndMessages(null);
            UIHelper.showActivity(AdvertisementActivity.this, MainActivity.class);
            finish();
            e.printStackTrace();
        }

    }

    private void getimgtxtlist(String language)
    {
        String filePath =  AppFolderDef.getPath("data")+"/adimg/zh/img.txt";//获取img存放目录加文件名
        String fileBasePath =  AppFolderDef.getPath("data")+"/adimg/zh/";

        if (language.contains("en")) {//英文
            filePath =  AppFolderDef.getPath("data")+"/adimg/en/img.txt";//获取img存放目录加文件名
            fileBasePath =  AppFolderDef.getPath("data")+"/adimg/en/";//获取img en存放目录
        }

        String str = FileUtils.readTxtFile(filePath);

        JSONArray jsonarray = null;
        try {
            jsonarray = new JSONArray(str);

            for (int i=0;i<jsonarray.length();i++) {
                HashMap imgstatus = new HashMap();

                JSONObject jsonobject = (JSONObject) jsonarray.get(i);

                String  stringurl = JsonUtil.getString(jsonobject,"url");
                imgstatus.put("url",stringurl);

                //重定向url获取最后的img
                final String lastimgname = stringurl.substring(stringurl.lastIndexOf("/"));
                mListForadimgs.add(fileBasePath + lastimgname);
                //获取JSON延时
                String stringlinkurl = JsonUtil.getString(jsonobject,"link");
                imgstatus.put("link",stringlinkurl);
                if (stringlinkurl.contains("yhdelay=")){
                    yhdelay = stringlinkurl.substring(stringlinkurl.indexOf("yhdelay="),stringlinkurl.indexOf("&"));}
                else {if (stringurl.contains("yhdelay="))//解析如果link中延时不存在冲url中解析
                    yhdelay = stringurl.substring(stringurl.indexOf("yhdelay="),stringurl.indexOf("&"));
                }
                String senddelay = yhdelay.substring(yhdelay.indexOf("=")+1);
                this.count = this.count + Integer.parseInt(senddelay);
                imgstatus.put("yhdelay","" + yhdelay.substring(yhdelay.indexOf("=")+1));
                mapArrayList.add(imgstatus);
            }
        } catch (Exception e) {
            handler.removeCallbacksAndMessages(null);handlerforimg.removeCallbacksAndMessages(null);
            UIHelper.showActivity(AdvertisementActivity.this, MainActivity.class);
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Countdown tick. onCreate sends the first message directly, so the title first shows the
     * total minus one. With count 5 it shows 4s, 3s, 2s, 1s and 0s one second apart and opens
     * MainActivity on the 0s tick, about four seconds in.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage( Message msg) {
            if (AdvertisementActivity.this.isactivity)
            {

                if (msg.what == 0){
                    count -- ;
                    if (count>=0)
                        AdvertisementActivity.this.title.setText(getResources().getString(R.string.advertisement_time) + count + "s");
                    if (count <= 0) {
                        // Stops both handlers and clears isactivity before finishing, so no later
                        // tick or image step runs.
                        Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class); startActivity(intent);handler.removeCallbacksAndMessages(null);handlerforimg.removeCallbacksAndMessages(null);isactivity = false;finish();

                }else if(count > 0)
                        handler.sendEmptyMessageDelayed(0, 1 * 1000);
                }
            }
        }


    };
    /**
     * Image step. It schedules the next step with the new image's own duration, then swaps the
     * picture; the first image's timer is started in onCreate.
     */
    private Handler handlerforimg = new Handler(){
        @Override
        public void handleMessage( Message msg) {

            if (AdvertisementActivity.this.isactivity) {

                if (msg.what == 0) {

                    // On the last image no further message is queued, so that image stays until
                    // the countdown ends.
                    if (indexforimg >= mapArrayList.size() - 1) {//最后一个画面不闪了
                    } else {
                        indexforimg++;

                        int senddelay = Integer.parseInt((String) mapArrayList.get(indexforimg).get("yhdelay"));
                        handlerforimg.sendEmptyMessageDelayed(0, senddelay * 1000);
                        //先设置drawble
                        advertisementbackground.setImageBitmap(mListFordrawble.get(indexforimg));

                    }
                }
            }
        }


    };


}
