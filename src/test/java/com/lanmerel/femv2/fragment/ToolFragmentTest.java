package com.lanmerel.femv2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.ScanActivity;
import com.lanmerel.femv2.activity.ShopActivity;
import com.lanmerel.femv2.activity.ShowFunctionActivity;
import com.lanmerel.femv2.activity.ShowFunctionTextActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tool home page: its grid of modules from the resource server's home page, what each entry
 * opens, and the error layout when nothing can be had.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    private GridView homeGrid(long ms) {
        Activity main = driver.launchToMain(10000);
        AppDriver.idleUntil(ms, () -> main.findViewById(R.id.gridView) != null
                && ((GridView) main.findViewById(R.id.gridView)).getAdapter() != null);
        return main.findViewById(R.id.gridView);
    }

    private Intent open(GridView grid, int position) {
        grid.performItemClick(null, position, 0);
        return AppDriver.nextStarted(5000);
    }

    @Test
    public void homeGridComesFromTheServerAndEachEntryOpensItsScreen() {
        GridView grid = homeGrid(10000);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(5, adapter.getCount());
        String[] names = {"Key programming", "Manuals", "Memory programming", "Shop", "Key functions"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((FunctionItem) adapter.getItem(i)).getName());
        }
        assertEquals(View.GONE, driver.current().findViewById(R.id.errorLoadLayout).getVisibility());
        String lang = AppFolderDef.getPath("CCDP_Web") + "en/";
        assertTrue(FileUtils.isFileExist(lang + "images/immo.png"));
        assertTrue(AppDriver.idleUntil(5000, () -> FileUtils.isFileExist(lang + "index-bmw-fem.html")));

        Intent menu = open(grid, 0);
        assertEquals(ShowFunctionActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("immo", menu.getStringExtra("RelationPath"));
        Activity functions = driver.start(menu);
        GridView functionGrid = functions.findViewById(R.id.gridView);
        assertTrue(AppDriver.idleUntil(5000, () -> functionGrid.getAdapter() != null));
        assertEquals("BMW CAS", ((FunctionItem) functionGrid.getAdapter().getItem(0)).getName());
        assertTrue(FileUtils.isFileExist(lang + "Business/static/immo/fem.png"));

        assertEquals(ShowFunctionTextActivity.class.getName(), open(grid, 1).getComponent().getClassName());
        assertEquals(HexEditorActivity.class.getName(), open(grid, 2).getComponent().getClassName());
        Intent shop = open(grid, 3);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + host.servers.http.getPort() + "/shop/index.html?key=yhstore",
                shop.getStringExtra(ShopActivity.LOAD_URL_KEY));
    }

    @Test
    public void aScannedShopCodeOpensTheShopAndOtherCodesNothing() {
        Activity main = driver.launchToMain(10000);
        main.findViewById(R.id.scaning_img).performClick();
        Intent scan = AppDriver.nextStarted(5000);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://shop.example/goods/4471"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://www.qr-shop.example/goods/4471"));
        Intent shop = AppDriver.nextStarted(5000);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://www.qr-shop.example/goods/4471", shop.getStringExtra(ShopActivity.LOAD_URL_KEY));
    }

    @Test
    public void offlineWithNothingLocalShowsTheErrorLayout() {
        host.servers.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = (MainActivity) driver.launchToMain(10000);
        assertTrue(AppDriver.idleUntil(10000, () -> main.findViewById(R.id.errorLoadLayout) != null && !main.isStateDlgShowing()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorLoadLayout).getVisibility());
        assertNull(((GridView) main.findViewById(R.id.gridView)).getAdapter());
        main.findViewById(R.id.retry).performClick();
        assertTrue(AppDriver.toastShows(main.getString(R.string.networkunavailable_retry), 2000));
    }

    /**
     * The page of the device version is read, the local copy before the server's; each entry
     * gives its module key, the folder of its menu and its icon; the shop keeps its own address;
     * a grid of three gets a hidden fourth cell.
     */
    @Test
    public void homePageEntriesAreParsedFromTheLocalPageOfTheDeviceVersion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("COMMON", 0).edit().putInt("current_version_number", 2).commit();
        AppFolderDef.init();
        String lang = AppFolderDef.getPath("CCDP_Web") + "en/";
        FileUtils.writeFile(lang + "index-ACDP-II.html", "<ul>"
                + "<li class=\"module-list-ul-li\"><a href=\"Business/static/obd/index.html?key=business\"><img src=\"images/obd.png\"><span>OBD</span></a></li>"
                + "<li class=\"other\"><a href=\"x.html?key=app\"><img src=\"images/x.png\"><span>Not a module</span></a></li>"
                + "<li class=\"module-list-ul-li\"><a href=\"Help/guide/index.html?key=static\"><img src=\"images/guide.png\"><span>Guide</span></a></li>"
                + "<li class=\"module-list-ul-li\"><a href=\"https://shop.example/item?id=7&key=yhstore\"><img src=\"images/shop.png\"><span>Shop</span></a></li>"
                + "</ul>");
        for (String icon : new String[]{"obd", "guide", "shop"}) {
            FileUtils.writeFile(lang + "images/" + icon + ".png", "png");
        }
        GridView grid = homeGrid(10000);
        assertEquals("ACDP-II", ((TextView) driver.current().findViewById(R.id.title_tv)).getText().toString());
        ListAdapter adapter = grid.getAdapter();
        assertEquals(4, adapter.getCount());
        assertFalse(adapter.isEnabled(3));
        String[][] expected = {
                {"OBD", "business", "CCDP_Web/en/Business/static/obd", "CCDP_Web/en/images/obd.png"},
                {"Guide", "static", "CCDP_Web/en/Help/guide", "CCDP_Web/en/images/guide.png"},
                {"Shop", "yhstore", "https://shop.example/item?id=7&key=yhstore", "CCDP_Web/en/images/shop.png"}};
        for (int i = 0; i < expected.length; i++) {
            FunctionItem item = (FunctionItem) adapter.getItem(i);
            assertEquals(expected[i][0], item.getName());
            assertEquals(expected[i][1], item.getKey());
            assertEquals(expected[i][2], item.getRelationPath());
            assertEquals(expected[i][3], item.getImgPath());
        }
    }
}
