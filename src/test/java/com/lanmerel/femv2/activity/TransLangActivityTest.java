package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.SharedDataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The translation screen the chat's translate button opens, translating through the stand-in
 * translation API (which marks the text with the target language).
 */
@RunWith(RobolectricTestRunner.class)
public class TransLangActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    @Before
    public void setUp() throws Exception {
        driver.launchToMain(10000);
    }

    /** The screen as the chat's translate button starts it, for a conversation. */
    private Activity openTranslation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransLangActivity.class);
        intent.putExtra(TransLangActivity.TRANS_ARG_TAG_ID, "friend-7");
        return driver.start(intent);
    }

    private static List<NumberPicker> pickers(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) {
            found.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pickers(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void aTextIsTranslatedIntoThePickedLanguageWhichIsRememberedAndSent() {
        Activity trans = openTranslation();
        TextView target = trans.findViewById(R.id.bLangTextView);
        assertEquals(trans.getString(R.string.langSelUp, "Chinese Simplified"), target.getText().toString());
        ((EditText) trans.findViewById(R.id.editTextA)).setText("hello");
        assertTrue(AppDriver.clickText(trans, trans.getString(R.string.trans_translate_down)));
        EditText result = trans.findViewById(R.id.editTextB);
        assertTrue(AppDriver.idleUntil(10000, () -> "[zh] hello".equals(result.getText().toString())));

        // The target wheel turned to Japanese.
        target.performClick();
        NumberPicker wheel = pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).get(1);
        wheel.setValue(3);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 1, 3);
        assertEquals(trans.getString(R.string.langSelUp, "Japanese"), target.getText().toString());
        assertEquals(3, SharedDataManager.crop().getSharedData(trans).get(SharedDataManager.TRANS_RECEIVE_LAST_DES_INDEX_KEY, -1));
        assertTrue(AppDriver.clickText(trans, trans.getString(R.string.trans_translate_down)));
        assertTrue(AppDriver.idleUntil(10000, () -> "[jp] hello".equals(result.getText().toString())));

        assertTrue(AppDriver.clickText(trans, trans.getString(R.string.trans_send)));
        assertTrue(trans.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
        assertEquals("hello", shadowOf(trans).getResultIntent().getStringExtra(TransLangActivity.TRANS_ARG_MSG));
        assertEquals("friend-7", shadowOf(trans).getResultIntent().getStringExtra(TransLangActivity.TRANS_ARG_TAG_ID));

        // Opened again, the target is read back from the kept index.
        Activity again = openTranslation();
        assertEquals(again.getString(R.string.langSelUp, "Japanese"), ((TextView) again.findViewById(R.id.bLangTextView)).getText().toString());
    }
}
