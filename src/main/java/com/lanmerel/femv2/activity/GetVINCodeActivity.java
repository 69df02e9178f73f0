package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.InputStream;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The VIN of a vehicle: typed in, or read from the barcode or QR code in a picture the user
 * picks. "Query" decodes the VIN's parts (ISO 3779): manufacturer code and region, descriptor,
 * model year, serial number, and whether the check digit matches.
 */
public class GetVINCodeActivity extends BaseActivity {
    private static final String TAG = "GetVINCodeActivity";
    private static final int REQ_PICK_PICTURE = 101;
    /**
     * Larger pictures are decoded subsampled so that neither side exceeds this many pixels.
     */
    private static final int MAX_DECODE_SIDE = 1600;
    /**
     * 17 characters; I, O and Q are never used.
     */
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    private static final String TRANSLITERATION = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    /**
     * Model year letters in order, 30 of them: "A" is 1980 or 2010, "9" 2009 or 2039.
     */
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

    ImageView image_picture;
    EditText edt_aivnum_1;
    TextView txt_queryvin;
    TextView txt_getpicture;
    private TextView mInfoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_vin_code);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.vin_title));
        mInfoTv = findViewById(R.id.txt_vininfo);

        txt_getpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQ_PICK_PICTURE);
            }
        });
        txt_queryvin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryVin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            readPicture(data.getData());
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the picture and looks for a VIN in its code off the main thread; a VIN found is put in
     * the field and queried.
     */
    private void readPicture(final Uri uri) {
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri);
                final String vin = bitmap == null ? null : findVin(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            ToastUtil.showTipMessage(GetVINCodeActivity.this, getString(R.string.vin_picture_failed));
                            return;
                        }
                        image_picture.setImageBitmap(bitmap);
                        image_picture.setVisibility(View.VISIBLE);
                        if (vin == null) {
                            ToastUtil.showTipMessage(GetVINCodeActivity.this, getString(R.string.vin_not_found));
                            return;
                        }
                        edt_aivnum_1.setText(vin);
                        edt_aivnum_1.setSelection(vin.length());
                        queryVin();
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The first VIN in the text of the picture's barcode (VIN labels use Code 39, Code 128,
     * Data Matrix or QR codes), or null.
     */
    private String findVin(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            String text = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
            Matcher matcher = VIN_PATTERN.matcher(text.toUpperCase(Locale.US));
            return matcher.find() ? matcher.group() : null;
        } catch (Exception e) {
            Log.d(TAG, "no code in the picture");
            return null;
        }
    }

    private void queryVin() {
        String vin = edt_aivnum_1.getText().toString().trim().toUpperCase(Locale.US);
        if (!VIN_PATTERN.matcher(vin).matches()) {
            mInfoTv.setText(getString(R.string.vin_invalid));
            return;
        }
        mInfoTv.setText(getString(R.string.vin_info, vin.substring(0, 3), getRegion(vin.charAt(0)),
                vin.substring(3, 8), getModelYear(vin.charAt(9)), vin.substring(11),
                getString(vin.charAt(8) == checkDigit(vin) ? R.string.vin_check_ok : R.string.vin_check_bad)));
    }

    private String getRegion(char c) {
        int id;
        if (c >= 'A' && c <= 'H') {
            id = R.string.vin_region_africa;
        } else if (c >= 'J' && c <= 'R') {
            id = R.string.vin_region_asia;
        } else if (c >= 'S' && c <= 'Z') {
            id = R.string.vin_region_europe;
        } else if (c >= '1' && c <= '5') {
            id = R.string.vin_region_north_america;
        } else if (c == '6' || c == '7') {
            id = R.string.vin_region_oceania;
        } else {
            id = R.string.vin_region_south_america;
        }
        return getString(id);
    }

    /**
     * The letters repeat every 30 years; the latest year not after next year is taken.
     */
    private String getModelYear(char c) {
        int index = YEAR_CODES.indexOf(c);
        if (index < 0) {
            return getString(R.string.vin_unknown);
        }
        int latest = Calendar.getInstance().get(Calendar.YEAR) + 1;
        int year = 1980 + index;
        while (year + 30 <= latest) {
            year += 30;
        }
        return String.valueOf(year);
    }

    /**
     * Weighted sum of the transliterated characters modulo 11; 10 is written "X".
     */
    private static char checkDigit(String vin) {
        int sum = 0;
        for (int i = 0; i < vin.length(); i++) {
            char c = vin.charAt(i);
            int value = c >= '0' && c <= '9' ? c - '0' : TRANSLITERATION.indexOf(c) % 10;
            sum += value * WEIGHTS[i];
        }
        int rest = sum % 11;
        return rest == 10 ? 'X' : (char) ('0' + rest);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
