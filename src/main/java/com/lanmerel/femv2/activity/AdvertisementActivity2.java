/*
 * Shows a timed splash slideshow of ads before the main screen opens. onCreate reads a JSON list
 * for the current language, builds parallel lists of image paths, decoded bitmaps and per-ad maps,
 * and sums each ad's delay into count. Two main-thread handlers then run side by side: handler
 * counts down once a second and opens MainActivity at zero, while handlerforimg swaps to the next
 * bitmap when the current ad's delay runs out. Tapping skip zeroes the countdown, and tapping an
 * ad with a link opens ShopActivity. Each path that leaves for another screen clears both
 * handlers' queues and isactivity, so queued messages are dropped.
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

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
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

public class AdvertisementActivity2 extends BaseActivity {

    private TextView title;
    private TextView jump;
    private FrameLayout layou2;
    private LinearLayout layou1;
    /**
     * Paths of the ad image files in JSON order. Index i here, in mListFordrawble and in
     * mapArrayList refers to the same ad, because each list gets one element per entry.
     */
    private ArrayList<String> mListForadimgs = new ArrayList<>();
    private ArrayList<Bitmap> mListFordrawble = new ArrayList<>();
    private ImageView advertisementbackground;

    private Animation animation;
    /**
     * One map per ad with the keys url, link (already prefixed with urlhand) and yhdelay (seconds
     * as a string).
     */
    private List<HashMap> mapArrayList = new ArrayList<>();
    /**
     * Holds the last parsed delay. It starts as a bare number, while parsed values have the form
     * yhdelay=N. Taking the text after indexOf("=")+1 handles both: for "2", indexOf gives -1, so
     * the whole "2" is kept.
     */
    String yhdelay = "2";

    /**
     * Prefix put before every ad link; onCreate replaces it for languages that do not contain zh.
     */
    private String urlhand = "https://china.store.example:9903";


    private int totoaltime = 0;

    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String currentLanguage = LanguageChange.getLanguage();
        LanguageChange.setLanguage(this,currentLanguage);

        setContentView(R.layout.activity_advertisement);
        AppFolderDef.getPath("data");
        // Set before the ad list is read, because getimgtxtlist clears it on a parse failure and
        // the check below depends on that.
        isactivity =true;
        currentLanguage = LanguageChange.getLanguage();

        // the link prefix must be chosen before the ad list builds its links
        if(!currentLanguage.contains("zh")){
            urlhand = "http://usa.store.example";
        }

        getimgtxtlist(currentLanguage);
        // Parsing failed and MainActivity has already been started, so setup of this screen stops
        // here.
        if(!isactivity){
            return;
        }


        // Decodes the images in list order. A missing file abandons the whole slideshow and goes
        // straight to MainActivity.
        for(int i=0;i<mListForadimgs.size();i++){
            try {

                FileInputStream imgStream = new FileInputStream(mListForadimgs.get(i));
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(imgStream);
                } finally {
                    try {
                        imgStream.close();
                    } catch (IOException ignored) {
                    }
                }
                mListFordrawble.add(bitmap);

            } catch (FileNotFoundException e) {
                UIHelper.showActivity(AdvertisementActivity2.this,MainActivity.class);
                handler.removeCallbacksAndMessages(null);
                handlerforimg.removeCallbacksAndMessages(null);
                isactivity = false;
                finish();
                e.printStackTrace();
                return;
            }

        }

        title = (TextView)findViewById(R.id.title);
        jump = (TextView)findViewById(R.id.jump);

        layou2 = (FrameLayout)findViewById(R.id.layou2);
        layou1 = (LinearLayout)findViewById(R.id.layou1);

        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing count makes the next tick decrement it to -1, which takes the count<=0
                // branch and opens MainActivity at once.
                count=0;
                handler.sendEmptyMessage(0);
            }
        });

        advertisementbackground = (ImageView)findViewById(R.id.advertisementbackground);

        // The first ad is shown at once, and the image timer is armed with that ad's own delay;
        // for example, a yhdelay of 3 gives a 3000 ms wait before the second image.
        if(mListFordrawble.size()>0){
            advertisementbackground.setImageBitmap(mListFordrawble.get(0));
                int valueFordelay = Integer.parseInt((String)mapArrayList.get(0).get("yhdelay"));
                handlerforimg.sendEmptyMessageDelayed(0,1000*valueFordelay);
        }

        // Starts the countdown. The first tick runs right away and already decrements count.
        handler.sendEmptyMessage(0);

        advertisementbackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexforimg names the ad on screen, so a tap follows the image currently shown.
                String url = (String)mapArrayList.get(indexforimg).get("link");
                if(url != null && !"".equals(url)){
                    handler.removeCallbacksAndMessages(null);
                    handlerforimg.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(AdvertisementActivity2.this, ShopActivity.class);
                    intent.putExtra("isfromadvertisementactivity", "1");
                    intent.putExtra("load_url_key", url);
                    startActivity(intent);
                    isactivity = false;
                    finish();
                }
            }
        });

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
        isactivity = false;
    }

    /**
     * Seconds left in the countdown, set by getimgtxtlist to the sum of all ad delays.
     */
    private int count  = 0;
    /**
     * Index of the ad on screen. It only grows and stops at the last ad.
     */
    private int indexforimg = 0;
    /**
     * Cleared on each exit and in onDestroy. Both handlers ignore messages while it is false, so
     * delayed messages still in the queue cannot act on a closed screen.
     */
    private boolean isactivity = false;

    /**
     * Countdown ticker on the main thread. Trace with delays 2 and 3: count starts at 5, the ticks
     * show 4s, 3s, 2s and 1s one second apart, and the fifth tick shows 0s and opens MainActivity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(isactivity == false){
                return;
            }
            switch (msg.what){
                case 0:

                    count--;

                    if(count>=0){
                        title.setText(getResources().getString(R.string.advertisement_time)+count+"s");
                    }

                    // Reached either by the normal countdown or by the skip tap. After a skip,
                    // count is -1 and the title text is left unchanged.
                    if(count<=0){
                        Intent intent = new Intent(AdvertisementActivity2.this, MainActivity.class);
                        startActivity(intent);
                        handler.removeCallbacksAndMessages(null);
                        handlerforimg.removeCallbacksAndMessages(null);
                        isactivity = false;
                        finish();
                        return;
                    }

                    if(count>0){
                        handler.sendEmptyMessageDelayed(0,1000);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Slideshow timer. Each message moves to the next ad, reschedules itself with that ad's delay
     * and shows its bitmap. At the last ad it stops, so the last image stays up until the
     * countdown ends.
     */
    private Handler handlerforimg = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(isactivity == false){
                return;
            }

            switch (msg.what){
                case 0:
                    if(indexforimg<mapArrayList.size()-1){
                        indexforimg++;
                        int valueFordelay = Integer.parseInt((String)mapArrayList.get(indexforimg).get("yhdelay"));
                        handlerforimg.sendEmptyMessageDelayed(0,1000*valueFordelay);

                        advertisementbackground.setImageBitmap(mListFordrawble.get(indexforimg));

                    }

                    break;
                default:
                    break;
            }
        }
    };

    private void getimgtxtlist(String currentLanguage){

        // Reads from the zh folder by default and from en only when the language contains en, so
        // any other language uses the zh list.
        String imgtxtpath = AppFolderDef.getPath("data") + "/adimg/zh/"+"img.txt";
        String imgPath = AppFolderDef.getPath("data")+"/adimg/zh/";

        if(currentLanguage.contains("en")){

            imgtxtpath = AppFolderDef.getPath("data") + "/adimg/en/"+"img.txt";
            imgPath = AppFolderDef.getPath("data")+"/adimg/en/";

        }

        String jsond = FileUtils.readTxtFile(imgtxtpath);
        try{
            JSONArray jsonArray = new JSONArray(jsond);
            for(int i = 0;i<jsonArray.length();i++){
                HashMap hashMap = new HashMap();
                JSONObject jsonObject =  (JSONObject)jsonArray.get(i);
                String url= JsonUtil.getString(jsonObject,"url");
                hashMap.put("url",url);
                // The file name keeps its leading slash; for example, a url ending in /ad1.jpg
                // gives imgPath + "/ad1.jpg". A url without any slash makes substring(-1) throw,
                // which lands in the catch.
                int beginIndex = url.lastIndexOf("/");
                String name = url.substring(beginIndex);
                String finalImgPath = imgPath + name;

                mListForadimgs.add(finalImgPath);

                String link = JsonUtil.getString(jsonObject,"link");
                hashMap.put("link",urlhand +  link);
                // the display delay comes from the link, else from the image url
                if(link.contains("yhdelay=")){
                    // Takes text from "yhdelay=" up to the first "&" after it, or to the end, so
                    // "?yhdelay=3&k=1" and "?k=1&yhdelay=3" give "yhdelay=3". If neither string
                    // has the parameter, the previous item's value (initially "2") is reused.
                    yhdelay = delayParam(link);
                }else{
                    if(url.contains("yhdelay=")){
                        yhdelay  = delayParam(url);
                    }
                }
                // Adds this ad's seconds to the countdown total. A non-numeric value throws and
                // sends the user to MainActivity through the catch.
                count += Integer.parseInt(yhdelay.substring(yhdelay.indexOf("=")+1));

                hashMap.put("yhdelay",""+yhdelay.substring(yhdelay.indexOf("=")+1));


                mapArrayList.add(hashMap);
            }
        }catch (Exception e){
            // A failure part-way leaves the lists partly filled, but clearing isactivity makes
            // onCreate return before it uses them.
            isactivity = false;
            handler.removeCallbacksAndMessages(null);
            handlerforimg.removeCallbacksAndMessages(null);
            UIHelper.showActivity(AdvertisementActivity2.this,MainActivity.class);
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Callers check contains("yhdelay=") first, so start is never -1 here; the result still
     * includes the key, which callers strip after the "=".
     */
    private static String delayParam(String s){
        int start = s.indexOf("yhdelay=");
        int end = s.indexOf("&", start);
        return s.substring(start, end < 0 ? s.length() : end);
    }

}
