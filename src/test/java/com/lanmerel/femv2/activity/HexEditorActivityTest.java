package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.ChatScreens;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.activity.tech.SessionListActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowHexBuiness;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.model.hex.MenuDrawItem;
import com.lanmerel.femv2.model.hex.MenuItemIdDef;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.femv2.ui.HexKeyboard;
import com.lanmerel.femv2.ui.HexMenuView;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.DevSelectDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.VeDate;
import com.lanmerel.stubs.AccountServer;
import com.lanmerel.stubs.DeviceServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The hex editor reached from the tool page: files opened, edited and saved, blocks and fills.
 */
@RunWith(RobolectricTestRunner.class)
public class HexEditorActivityTest {
    private static final byte[] DATA = "HEX EDITOR TEST!\u0000A\u007f\u00ff".getBytes(StandardCharsets.ISO_8859_1);
    @Rule public final AppHost host = AppHost.account().startedBefore().freshIm();
    private final AppDriver driver = host.driver;
    private File icDir;

    @Before
    public void setUp() throws Exception {
        AppFolderDef.init();
        icDir = new File(AppFolderDef.getPath("IC"));
        FileUtils.makeDirs(icDir.getPath() + File.separator);
        Files.write(new File(icDir, "test.bin").toPath(), DATA);
    }

    @Test
    public void openEditSaveAndSaveAsLocalFile() throws Exception {
        HexEditorActivity editor = openEditorFromToolPage();
        tapMenu(editor, MenuItemIdDef.LOAD_ID);
        pickFile(editor, "test.bin");

        assertEquals("test.bin", ((TextView) editor.findViewById(R.id.data_origin)).getText().toString());
        assertEquals("000000:", rowText(editor, 0, R.id.address));
        assertEquals("4845 5820 4544 4954 4F52 2054 4553 5421", rowText(editor, 0, R.id.data));
        assertEquals("HEX EDITOR TEST!", rowText(editor, 0, R.id.ascii));
        assertEquals("000010:", rowText(editor, 1, R.id.address));
        assertEquals(".A..", rowText(editor, 1, R.id.ascii));

        tapMenu(editor, MenuItemIdDef.MODIFY_ID);
        tapHexDigit(editor, 0, 5);
        HexKeyboard keyboard = editor.findViewById(R.id.hex_keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals("000002", ((TextView) editor.findViewById(R.id.edit_pos)).getText().toString());
        tapKey(keyboard, "4");
        tapKey(keyboard, "1");
        assertEquals("4845 4120", rowText(editor, 0, R.id.data).substring(0, 9));
        assertEquals("HEA EDITOR TEST!", rowText(editor, 0, R.id.ascii));
        assertTrue(isRed(rowView(editor, 0, R.id.data), 5));
        assertTrue(isRed(rowView(editor, 0, R.id.data), 6));
        assertTrue(!isRed(rowView(editor, 0, R.id.data), 7));
        assertTrue(isRed(rowView(editor, 0, R.id.ascii), 2));

        tapMenu(editor, MenuItemIdDef.SAVE_ID);
        byte[] saved = Files.readAllBytes(new File(icDir, "test.bin").toPath());
        assertEquals('A', saved[2]);
        assertEquals(DATA.length, saved.length);
        assertTrue(!isRed(rowView(editor, 0, R.id.data), 5));

        saveAs(editor, "copy.yh");
        assertArrayEquals(saved, Files.readAllBytes(new File(icDir, "copy.yh").toPath()));
        assertEquals("copy.yh", ((TextView) editor.findViewById(R.id.data_origin)).getText().toString());
    }

    @Test
    public void aCancelledPressLeavesTheMenuItemUnpressed() throws Exception {
        HexEditorActivity editor = openEditorFromToolPage();
        View menu = editor.findViewById(R.id.hexMenuView);
        Rect r = menuItem(editor, MenuItemIdDef.LOAD_ID).getItemRect();
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        assertEquals(MenuDrawItem.STATE_PRESS, menuItem(editor, MenuItemIdDef.LOAD_ID).getItemState());
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, r.exactCenterX(), r.exactCenterY(), 0));
        assertEquals(MenuDrawItem.STATE_NORMAL, menuItem(editor, MenuItemIdDef.LOAD_ID).getItemState());
    }

    /** The editor opened on test.bin, as the tests of its block menus start. */
    private HexEditorActivity openTestFile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HexEditorActivity.class);
        intent.putExtra("FILESAVEPATH", new File(icDir, "test.bin").getPath());
        driver.launch();
        driver.followToMain(8000);
        HexEditorActivity editor = (HexEditorActivity) driver.start(intent);
        tapMenu(editor, MenuItemIdDef.MODIFY_ID);
        return editor;
    }

    /** Saves the open file under name through the Save as menu's file screen. */
    private void saveAs(HexEditorActivity editor, String name) throws Exception {
        tapMenu(editor, MenuItemIdDef.SAVE_AS_ID);
        FileManagerActivity saveAs = (FileManagerActivity) driver.followTo(FileManagerActivity.class, 3000);
        ((EditText) saveAs.findViewById(R.id.fileNameET)).setText(name);
        saveAs.findViewById(R.id.okBtn).performClick();
        AppDriver.deliverResult(editor, saveAs);
    }

    /** Fills the addresses from..to with the pattern through the Fill menu's dialog; returns the dialog. */
    private Dialog fill(HexEditorActivity editor, String from, String to, String pattern) throws Exception {
        tapMenu(editor, MenuItemIdDef.FILL_ID);
        Dialog fill = ShadowDialog.getLatestDialog();
        ((EditText) fill.findViewById(R.id.firstEdit)).setText(from);
        ((EditText) fill.findViewById(R.id.secondEdit)).setText(to);
        ((EditText) fill.findViewById(R.id.loop_fill_et)).setText(pattern);
        click(fill.findViewById(R.id.okBtn));
        return fill;
    }

    @Test
    public void blockSelectSaveAndFill() throws Exception {
        HexEditorActivity editor = openTestFile();

        tapMenu(editor, MenuItemIdDef.BLOCK_SELECT_ID);
        Dialog range = ShadowDialog.getLatestDialog();
        assertEquals("000013", ((EditText) range.findViewById(R.id.secondEdit)).getText().toString());
        ((EditText) range.findViewById(R.id.firstEdit)).setText("000002");
        ((EditText) range.findViewById(R.id.secondEdit)).setText("000011");
        click(range.findViewById(R.id.okBtn));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.block_select_layout).getVisibility());
        assertEquals("000002", ((TextView) editor.findViewById(R.id.hex_select_start)).getText().toString());
        assertEquals("000011", ((TextView) editor.findViewById(R.id.hex_select_end)).getText().toString());

        tapMenu(editor, MenuItemIdDef.BLOCK_SAVE_ID);
        FileManagerActivity save = (FileManagerActivity) driver.followTo(FileManagerActivity.class, 3000);
        assertEquals("test_bk.yh", ((EditText) save.findViewById(R.id.fileNameET)).getText().toString());
        save.findViewById(R.id.okBtn).performClick();
        AppDriver.deliverResult(editor, save);
        assertArrayEquals(Arrays.copyOfRange(DATA, 2, 0x12), Files.readAllBytes(new File(icDir, "test_bk.yh").toPath()));

        Dialog fill = fill(editor, "000010", "000013", "aa5");
        assertEquals(application().getString(R.string.replaceCharactersCountErr), ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.loop_fill_et)).setText("aa55");
        click(fill.findViewById(R.id.okBtn));
        assertEquals("AA55 AA55 ", rowText(editor, 1, R.id.data));
        assertTrue(isRed(rowView(editor, 1, R.id.data), 0));
        assertEquals("000013", ((TextView) editor.findViewById(R.id.hex_select_end)).getText().toString());
    }

    @Test
    public void saveAsWithABlockSelectedOpensTheNewFileWithTheEdits() throws Exception {
        HexEditorActivity editor = openTestFile();
        fill(editor, "000010", "000013", "aa55");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.block_select_layout).getVisibility());

        saveAs(editor, "filled.yh");
        assertEquals("filled.yh", ((TextView) editor.findViewById(R.id.data_origin)).getText().toString());
        assertEquals("AA55 AA55 ", rowText(editor, 1, R.id.data));
    }

    @Test
    public void theOpenFileIsSharedToAFriendWhoseChatTheFriendIconOpensOrTheSessionListWhenUnread() throws Exception {
        MainActivity main = ChatScreens.logInAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        main.findViewById(R.id.tool_layout).performClick();
        HexEditorActivity editor = openEditorFromToolPage(main);
        tapMenu(editor, MenuItemIdDef.LOAD_ID);
        pickFile(editor, "test.bin");

        tapMenu(editor, MenuItemIdDef.SHARE_ID);
        ChatScreens.pickContact(driver, editor, AccountServer.SELLER_NAME);
        assertTrue(AppDriver.toastShows(editor.getString(R.string.shareFileOK), 10000));

        // No unread message: the friend icon lists the contacts, and the friend picked there opens his chat.
        tapMenu(editor, MenuItemIdDef.FRIENDS_ID);
        ChatScreens.pickContact(driver, editor, AccountServer.SELLER_NAME);
        MyConversationActivity chat = (MyConversationActivity) driver.followTo(MyConversationActivity.class, 3000);
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        assertTrue(AppDriver.idleUntil(10000, () -> ChatScreens.findText(ChatScreens.layOutAndGet(messages), "test.bin") != null));
        chat.finish();
        driver.comeBackTo(editor);

        ChatScreens.sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Got it");
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(editor, MenuItemIdDef.FRIENDS_ID);
        assertTrue(driver.followTo(SessionListActivity.class, 3000) instanceof SessionListActivity);
    }

    @Test
    public void chipFromTheTreeShowsItsWiringThenTheDeviceIsAskedAndTheLicenceRefuses() throws Exception {
        DeviceServer device = DeviceServer.start();
        try {
            HexEditorActivity editor = openEditorFromToolPage();
            assertTrue(AppDriver.bindDeviceOverWifi(5000));

            tapMenu(editor, MenuItemIdDef.DEVICE_ID);
            assertTrue(AppDriver.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof DevSelectDlg));
            GridView chips = ShadowDialog.getLatestDialog().findViewById(R.id.hex_dev_list);
            assertEquals(2, chips.getAdapter().getCount());
            chips.performItemClick(null, 1, 0);
            View chip = chips.getAdapter().getView(0, null, chips);
            assertEquals("24C02", ((TextView) chip.findViewById(R.id.dev_name)).getText().toString());
            chips.performItemClick(null, 0, 0);

            assertTrue(AppDriver.idleUntil(10000, () -> editor.findViewById(R.id.next_tv) != null
                    && editor.findViewById(R.id.next_tv).isShown()));
            View wiring = editor.findViewById(R.id.centerLayout);
            assertTrue(AppDriver.idleUntil(10000, () -> find(wiring, "Clip the SOIC8 adapter onto the chip, pin 1 at the red wire.") != null));
            click(editor.findViewById(R.id.next_tv));
            // The device reported load state 1: the app asks before it loads the reader.
            String ask = editor.getString(R.string.string_try_load_dev_title);
            assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.dialogShowing(ask) != null));
            click(AppDriver.dialogShowing(ask).findViewById(R.id.rightBtn));

            String refusal = editor.getString(R.string.devNoLicense, "LIC24C", "");
            assertTrue(AppDriver.idleUntil(30000, () -> AppDriver.dialogShowing(refusal) instanceof AlertDlg));
            assertEquals("41434450322D30303030413142324333", DeviceManager.device().sDeviceID);
            assertEquals(1, device.heard("tcp6002", 0xC0, 0xC0, 0x9B));
            assertTrue(editor.isInBussiness());
            click(AppDriver.dialogShowing(refusal).findViewById(R.id.ackBtn));
            assertTrue(!editor.isInBussiness());

            // Once the connection is closed, a second read asks again and meets the same refusal.
            assertTrue(AppDriver.idleUntil(10000, () -> DeviceTcpHelper.getInstance().mTcpClient_ACPD2_6002 == null));
            click(editor.findViewById(R.id.next_tv));
            assertTrue(AppDriver.idleUntil(30000, () -> AppDriver.dialogShowing(refusal) instanceof AlertDlg));
        } finally {
            DeviceManager.UDP().unBindDev();
            device.stop();
        }
    }

    @Test
    public void deviceTipsTheChipFilesLackAreShownByTheirIds() throws Exception {
        FlowHexBuiness flow = hexFlow(openEditorFromToolPage());

        // 7109 60 01: the choice dialog, titled by tip 00001234, one button by tip 00005678.
        byte[] choice = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x71, 0x09, 0x60, 0, 0x01, 0, 9, 0, 0, 0x12, 0x34, 1, 0, 0, 0x56, 0x78});
        flow.tcpReceive(choice, choice.length);
        assertTrue(AppDriver.idleUntil(5000, () -> AppDriver.dialogShowing("00001234") != null));
        AppDriver.dialogShowing("00001234").dismiss();
        // 7109 60 0A: the state shows tip 00009ABC.
        byte[] state = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x71, 0x09, 0x60, 0, 0x0A, 0, 4, 0, 0, (byte) 0x9A, (byte) 0xBC});
        flow.tcpReceive(state, state.length);
        assertTrue(AppDriver.idleUntil(5000, () -> AppDriver.dialogShowing("00009ABC") != null));
    }

    @Test
    public void deviceDownloadRequestWithAPathOver71BytesAsksTheServerForTheFile() throws Exception {
        FlowHexBuiness flow = hexFlow(openEditorFromToolPage());

        // 7109 60 05 06: the length byte counts the path and the 56 bytes after it, here 77 + 56.
        byte[] path = "ATmatch\\Immobiliser\\BMW\\CAS4_5M48H\\EEPROM_backups_from_the_customer_workshop\\".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer body = ByteBuffer.allocate(7 + 2 + path.length + 56);
        body.put(new byte[]{0x71, 0x09, 0x60, 0, 0x05}).putShort((short) (2 + path.length + 56));
        body.put((byte) 6).put((byte) (path.length + 56)).put(path).put(Arrays.copyOf("cas4.bin".getBytes(StandardCharsets.US_ASCII), 32));
        byte[] request = DevicePackageParser.pack((byte) 0xC0, body.array());
        flow.tcpReceive(request, request.length);
        // The app asks the server for ATmatch/.../cas4.bin, which it does not have.
        assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.dialogShowing("no data for response.") != null));
    }

    @Test
    public void anEmptyFileTheDeviceSendsIsSavedInTodaysUploadFolder() throws Exception {
        DeviceServer device = DeviceServer.start();
        try {
            HexEditorActivity editor = openEditorFromToolPage();
            assertTrue(AppDriver.bindDeviceOverWifi(5000));
            // A chip read opens the connection that the flow answers the device through.
            tapMenu(editor, MenuItemIdDef.DEVICE_ID);
            assertTrue(AppDriver.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof DevSelectDlg));
            GridView chips = ShadowDialog.getLatestDialog().findViewById(R.id.hex_dev_list);
            chips.performItemClick(null, 1, 0);
            chips.performItemClick(null, 0, 0);
            assertTrue(AppDriver.idleUntil(10000, () -> editor.findViewById(R.id.next_tv) != null
                    && editor.findViewById(R.id.next_tv).isShown()));
            click(editor.findViewById(R.id.next_tv));
            String ask = editor.getString(R.string.string_try_load_dev_title);
            assertTrue(AppDriver.idleUntil(10000, () -> AppDriver.dialogShowing(ask) != null));
            click(AppDriver.dialogShowing(ask).findViewById(R.id.rightBtn));
            assertTrue(AppDriver.idleUntil(30000, () -> AppDriver.dialogShowing(editor.getString(R.string.devNoLicense, "LIC24C", "")) != null));
            FlowHexBuiness flow = hexFlow(editor);

            // 7109 60 05 05: the file empty.log of 0 bytes; then 05 01: its data, 0 bytes at offset 0.
            ByteBuffer info = ByteBuffer.allocate(7 + 57);
            info.put(new byte[]{0x71, 0x09, 0x60, 0, 0x05}).putShort((short) 57).put((byte) 5)
                    .put(Arrays.copyOf("empty.log".getBytes(StandardCharsets.US_ASCII), 32)).putInt(0).put(new byte[16 + 4]);
            byte[] infoFrame = DevicePackageParser.pack((byte) 0xC0, info.array());
            flow.tcpReceive(infoFrame, infoFrame.length);
            byte[] dataFrame = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x71, 0x09, 0x60, 0, 0x05, 0, 13, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            flow.tcpReceive(dataFrame, dataFrame.length);

            assertTrue(AppDriver.idleUntil(5000, () -> AppDriver.dialogShowing(editor.getString(R.string.fileUploadOver)) != null));
            File received = new File(new File(AppFolderDef.getPath("upload"), VeDate.getToday()), "empty.log");
            assertTrue(received.isFile());
            assertEquals(0, received.length());
        } finally {
            DeviceManager.UDP().unBindDev();
            device.stop();
        }
    }

    /** The hex flow the editor's presenter runs, which the device's frames reach. */
    private static FlowHexBuiness hexFlow(HexEditorActivity editor) throws Exception {
        Field presenter = HexEditorActivity.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        Field flowField = HexPresenter.class.getDeclaredField("mBusinessFlow");
        flowField.setAccessible(true);
        return (FlowHexBuiness) flowField.get(presenter.get(editor));
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private HexEditorActivity openEditorFromToolPage() {
        return openEditorFromToolPage(driver.launchToMain(8000));
    }

    private HexEditorActivity openEditorFromToolPage(Activity main) {
        AppDriver.toolGrid(main).performItemClick(null, 2, 0);
        return (HexEditorActivity) driver.followTo(HexEditorActivity.class, 5000);
    }

    /** In the file manager that Load opened, taps the file in its list and hands the path back. */
    private void pickFile(Activity caller, String name) {
        FileManagerActivity fm = (FileManagerActivity) driver.followTo(FileManagerActivity.class, 3000);
        ListView list = fm.findViewById(R.id.listView);
        assertTrue(AppDriver.idleUntil(10000, () -> positionOf(list, name) >= 0));
        list.performItemClick(null, positionOf(list, name), 0);
        assertTrue(fm.isFinishing());
        AppDriver.deliverResult(caller, fm);
    }

    private static int positionOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static long lastMenuTap;

    /**
     * Taps the item of the drawn menu (FRIENDS_ID: the friend icon): a press and a release inside the item's area. The menu
     * ignores taps closer than two seconds to the last one, so this waits as a user would.
     */
    static void tapMenu(Activity editor, int menuId) throws Exception {
        long wait = lastMenuTap + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        Field icon = HexMenuView.class.getDeclaredField("friendListItemRect");
        icon.setAccessible(true);
        Rect r = menuId == MenuItemIdDef.FRIENDS_ID ? (Rect) icon.get(editor.findViewById(R.id.hexMenuView)) : menuItem(editor, menuId).getItemRect();
        touch(editor.findViewById(R.id.hexMenuView), r.exactCenterX(), r.exactCenterY());
        lastMenuTap = System.currentTimeMillis();
        AppDriver.idleUntil(100, () -> false);
    }

    /** The item of the drawn menu, where it is drawn and in which state. */
    @SuppressWarnings("unchecked")
    static MenuDrawItem menuItem(Activity editor, int menuId) throws Exception {
        HexMenuView menu = editor.findViewById(R.id.hexMenuView);
        for (String row : new String[]{"firstRowMenus", "secondRowMenus"}) {
            Field field = HexMenuView.class.getDeclaredField(row);
            field.setAccessible(true);
            for (MenuDrawItem item : (List<MenuDrawItem>) field.get(menu)) {
                if (item.getItemId() == menuId) {
                    return item;
                }
            }
        }
        throw new AssertionError("no menu item " + menuId);
    }

    static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the hex text of a row at the character column, as the editor splits it in 39. */
    static void tapHexDigit(Activity editor, int row, int column) {
        View data = rowView(editor, row, R.id.data);
        touch(data, (column * data.getWidth()) / 39f, data.getHeight() / 2f);
    }

    static void tapKey(ViewGroup keyboard, String label) {
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View child = keyboard.getChildAt(i);
            if (child instanceof ViewGroup) {
                tapKey((ViewGroup) child, label);
            } else if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    static View rowView(Activity editor, int row, int id) {
        ListView list = editor.findViewById(R.id.editDataList);
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        return item.findViewById(id);
    }

    static String rowText(Activity editor, int row, int id) {
        return ((TextView) rowView(editor, row, id)).getText().toString();
    }

    static boolean isRed(View v, int pos) {
        Spanned text = (Spanned) ((TextView) v).getText();
        for (ForegroundColorSpan span : text.getSpans(pos, pos + 1, ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.RED && text.getSpanStart(span) <= pos && text.getSpanEnd(span) > pos) {
                return true;
            }
        }
        return false;
    }
}
