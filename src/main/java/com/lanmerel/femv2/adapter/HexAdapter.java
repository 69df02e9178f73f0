/*
 * Binds rows of HexMode data to a list, one row per HexMode, showing an address, the row's bytes
 * as grouped hex text in a SimpleEditor, and an ASCII rendering beside it. Edits arrive as single
 * nibbles through updateData or in bulk through replaceData. Both write into the row's data bytes
 * and record, against the row's origin bytes, which hex characters now differ, so that getView can
 * paint them red. Each row keeps a cursor and a selection range, which are redrawn as background
 * spans. currentSelPos tracks the focused nibble across the whole list as row * 32 + nibble index.
 * Focus moves go from setFocusPos to updateFocusPos, which also reports to the
 * IHexAdapterCallback; taps from the editor enter through selectIndex as raw text positions.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.fragment.HexMainFragment;
import com.lanmerel.femv2.ui.SimpleEditor;
import com.lanmerel.femv2.utils.HexParse;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HexAdapter extends BaseAdapter implements SimpleEditor.ISimpleEditorCallback{

    /**
     * Backing rows. When the two-argument constructor is given a list, that same list object is
     * kept, so setDatas and clearData later clear and refill the caller's list.
     */
    private List<HexMode> mNodeList = new ArrayList<>();
    public static final String TAG = "HexAdapter";


    /**
     * Direction codes for setFocusPos: left and right step one nibble within a row, while up and
     * down step one row and keep the nibble index.
     */
    public static final int ORIENTATION_LEFT = 0;
    public static final int ORIENTATION_RIGHT = 1;
    public static final int ORIENTATION_UP = 2;
    public static final int ORIENTATION_DOWN = 3;
    /**
     * Focused nibble as a global index, row * 32 + nibble in row (row 3, nibble 5 gives 101); it
     * is -1 until a focus is set. releaseCursor divides it by 32 to find the row holding the
     * previous cursor.
     */
    private int currentSelPos;



    public interface IHexAdapterCallback{
        void onDataFocus(int pos, int index);
    }

    /**
     * Receives focus changes from updateFocusPos; it stays null unless set through setCallback or
     * the context passed to the constructor implements the interface.
     */
    private IHexAdapterCallback mCallback;

    public void setCallback(IHexAdapterCallback cb){
        mCallback = cb;
    }

    private Context mContext;

    /**
     * Only checked for focus requests that come from the editor as raw indices through
     * selectIndex; moves through setFocusPos ignore it.
     */
    private boolean mEditEnable = false;

    public HexAdapter(Context context){
        this(context, null);
    }

    public HexAdapter(Context context, List<HexMode> modes){
        mContext = context;
        currentSelPos = -1;
        if (modes != null)
            mNodeList = modes;
        mCallback = null;
        if (context instanceof  IHexAdapterCallback){
            mCallback = (IHexAdapterCallback)context;
        }
    }

    /**
     * Reuses the current list rather than replacing it, and does not call notifyDataSetChanged, so
     * the caller must refresh the view afterwards.
     */
    public void setDatas(List<HexMode> mode){
        if (mNodeList == null){
            mNodeList = new ArrayList<>();
        }else {
            mNodeList.clear();
        }
        mNodeList.addAll(mode);
    }

    public boolean hasData(){
        return mNodeList != null && mNodeList.size() > 0;
    }

    /**
     * Returns true as soon as any row reports a modification; an empty or null list counts as
     * unmodified.
     */
    public  boolean hasModified(){
        if (mNodeList == null || mNodeList.size() < 1){
            return false;
        }
        for (HexMode mode : mNodeList){
            if (mode.hasModified()){
                return true;
            }
        }
        return false;
    }

    /**
     * Commits pending edits on modified rows only, then clearSelect drops every selection and
     * triggers the redraw.
     */
    public void applyModify(){
        if (mNodeList == null || mNodeList.size() < 1){
            return;
        }
        for (HexMode mode : mNodeList){
            if (mode.hasModified()){
                mode.aplayModify();
            }
        }
        clearSelect();
    }

    public void setEditEnable(boolean enable){
        mEditEnable = enable;
    }

    public List<HexMode> getDatas(){
        return mNodeList;
    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    /**
     * Returns null for an empty list; otherwise an out-of-range position throws from the list.
     */
    @Override
    public HexMode getItem(int position) {
        if (mNodeList.size() != 0){
            return mNodeList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }




    @Override
    public synchronized View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(com.lanmerel.femv2.R.layout.item_hex, null);
            Holder holder = new Holder();
            holder.address = (TextView)convertView.findViewById(com.lanmerel.femv2.R.id.address);
            // Widths come from HexMainFragment's shared values so the address, hex and ASCII
            // columns line up across rows; the editor width is reapplied on each bind with 5 dp
            // extra.
            holder.address.getLayoutParams().width = HexMainFragment.getAddrViewWidth();
            holder.editor = (SimpleEditor) convertView.findViewById(com.lanmerel.femv2.R.id.data);
            holder.editor.setCallback(HexAdapter.this);
            holder.ascii = (EditText) convertView.findViewById(com.lanmerel.femv2.R.id.ascii);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();

        final HexMode mode = getItem(position);
        holder.editor.getLayoutParams().width = HexMainFragment.getHexColumnWidth()
                + ScreenUtil.dp2px(5);
        // The position tag and Holder.position let callbacks and other code map a view back to its
        // row.
        holder.editor.setTag(position);
        holder.editor.setEditable(true);
        // The TYPE_NULL input type keeps the input method from typing into the hex text; byte
        // changes go through updateData instead.
        holder.editor.setInputType(InputType.TYPE_NULL);
        holder.position = position;
        // The colon is appended before substring(2), so the first two characters of the encoded
        // address are dropped while the colon stays.
        String addrStr = HexUtils.encodeHexStr(Utility.int2Byte(mode.getaddressInt())) + ":";
        addrStr = addrStr.substring(2);
        holder.address.setText(addrStr);
        // The hex string is regenerated from the current data bytes on each bind, so pending edits
        // made through updateData appear without another step.
        mode.setData(HexUtils.encodeHexStr(mode.getDataByte(), false));
        String data = mode.getData();
        String ascii = HexParse.convertHexToString(data);

        holder.ascii.setText(ascii);
        // A space follows every four hex characters (two bytes). For 16 bytes, the 32 characters
        // form 8 groups and 40 characters, and the trailing space is cut to give 39. Rows of other
        // lengths keep a trailing space when their hex length is a multiple of four; for example,
        // 4 bytes give "AABB CCDD ".
        String hex = data.replaceAll("(.{4})", "$1 ");
        if(16 == mode.getDataByte().length){
            hex = hex.substring(0, hex.length() - 1);
        }
        holder.editor.setText(hex);

        Map<Integer, Integer> stateMap = mode.getIsChange();
        Editable hexEdit = holder.editor.getEditableText();
        Editable asciiEdit = holder.ascii.getEditableText();
        // 颜色分组
        ForegroundColorSpan color1 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan color3 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan color4 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan schar1 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan schar2 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan schar3 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan schar4 = new ForegroundColorSpan(Color.BLUE);
        // Removes spans left on the editable before the blue, red, gray and green spans are laid
        // down for this row.
        hexEdit.clearSpans();

        // Each hex group takes five characters with its space. The ranges 0–4, 10–14, 20–24 and
        // 30–34 therefore colour groups 1, 3, 5 and 7 blue, alternating with uncoloured groups;
        // Math.min trims each range on short rows.
        if (hexEdit.length() >= 0){
            hexEdit.setSpan(color1, 0, Math.min(hexEdit.length(), 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hexEdit.length() >= 10){
            hexEdit.setSpan(color2, 10, Math.min(hexEdit.length(), 14), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hexEdit.length() >= 20){
            hexEdit.setSpan(color3, 20, Math.min(hexEdit.length(), 24), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (hexEdit.length() >= 30){
            hexEdit.setSpan(color4, 30, Math.min(hexEdit.length(), 34), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The ASCII field gets the same alternation two characters at a time, with span ranges
        // 0–2, 4–6, 8–10 and 12–14.
        if (asciiEdit.length() >= 0){
            asciiEdit.setSpan(schar1, 0, Math.min(asciiEdit.length(), 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (asciiEdit.length() >= 4){
            asciiEdit.setSpan(schar2, 4, Math.min(asciiEdit.length(), 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (asciiEdit.length() >= 8){
            asciiEdit.setSpan(schar3, 8, Math.min(asciiEdit.length(), 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (asciiEdit.length() >= 12){
            asciiEdit.setSpan(schar4, 12, Math.min(asciiEdit.length(), 14), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Keys are positions in the spaced hex text, as stored by updateData through
        // hexValidateIndex2RawIndex. State 1 means the nibble differs from the origin byte and is
        // painted red, with Util.hexIndex2pos giving the matching ASCII position.
        for (Integer pos : stateMap.keySet()){
            int state = stateMap.get(pos);
            if (state == 1){
               ForegroundColorSpan sp = new ForegroundColorSpan(Color.RED);
                hexEdit.setSpan(sp, pos, pos+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int index = Util.hexIndex2pos(pos);
                asciiEdit.setSpan(sp, index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        int start = mode.getSelectStart();
        int end = mode.getSelectEnd();
        // Selection bounds are raw text positions, and -1 means no selection. The span is extended
        // to end+1 so the end position itself is included.
        if (start > -1 && start <= end ){
            BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
            hexEdit.setSpan(span, start, end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The cursor is stored as a nibble index without spaces, so it is converted to a raw text
        // position before one character is painted green.
        int cur = mode.getCursorPosition();
        if (cur > -1){
            BackgroundColorSpan span = new BackgroundColorSpan(Color.GREEN);
            cur = Util.hexValidateIndex2RawIndex(cur);
            hexEdit.setSpan(span, cur, cur+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return convertView;
    }



    /**
     * Clears the cursor on the row of the previously focused nibble. With currentSelPos at -1, the
     * division yields row 0; on an empty list getItem returns null, and the resulting exception is
     * caught and printed.
     */
    public void releaseCursor(){
        try {
            getItem(currentSelPos / 32).setCursorPosition(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets start and end to -1 on every row and redraws; on an empty list nothing is redrawn.
     */
    public void clearSelect(){
        Log.e(TAG, "clearSelect") ;
        if (mNodeList != null && mNodeList.size() >= 1){
            for (int i = 0 ; i < mNodeList.size() ; i++){
                HexMode temp = mNodeList.get(i);
                temp.setSelectStart(-1);
                temp.setSelectEnd(-1);
            }
            notifyDataSetChanged();
        }
    }



    /**
     * Empties the list in place, so a list handed to the constructor is emptied too.
     */
    public void clearData() {
        if (mNodeList != null) {
            mNodeList.clear();
            notifyDataSetChanged();
        }
    }



    /**
     * View cache stored as the row's tag, so findViewById runs only when a row view is first
     * inflated.
     */
    public static class Holder{
        TextView address;
        SimpleEditor editor;
        EditText ascii;
        int position;
    }

    /**
     * Writes one nibble. Index is the nibble within the row (0–31): index/2 picks the byte, and
     * odd indexes hit the low nibble. The new nibble is compared with the same nibble of the
     * origin bytes. For example, index 5 with number 0xB on origin byte 0x3A changes byte 2's low
     * nibble, and because 0xA differs from 0xB, state 1 is recorded. With freach true, the method
     * redraws and moves focus one nibble right.
     */
    public void updateData(int pos, int index, byte number, boolean freach) {

        HexMode hexmode = mNodeList.get(pos);
        int indexCopy = index;
        // Only the low four bits of number are used, so values above 0xF are truncated.
        number &= 0xf;
        byte[] data = hexmode.getOriginBytes();
        index = index / 2;
        byte toUpdataByte = data[index];
        byte newUpdataByte = hexmode.getDataByte()[index];
        if (indexCopy % 2 > 0) {// 更新低字节
            // 构建生成新的bytes
            newUpdataByte &= 0xf0;	// 将新byte[index]的低四位置为空
            toUpdataByte &= 0xF;
            int state = 0;
            if( toUpdataByte != number){
                state = 1;
            }
            newUpdataByte |= number;
            hexmode.getDataByte()[index] = newUpdataByte;
            // State 0 is stored as well, so entering the original value again turns the red mark
            // off.
            hexmode.getIsChange().put(Util.hexValidateIndex2RawIndex(indexCopy),state);
        } else {	// 更新高字节
            // 构建生成新的bytes
            newUpdataByte &= 0xf;	// 0x0F
            // The & 0xf0 keeps only bits 4–7 of the shifted value, so the low nibble kept on the
            // line above is left untouched.
            newUpdataByte |= ((byte) (number << 4)) & 0xf0;

            byte oldHighNibble = (byte) (toUpdataByte & 0xf0);
            byte newHighNibble = (byte) (newUpdataByte & 0xf0);
            int state = 0;
            if( oldHighNibble != newHighNibble){
                state = 1;
            }
            hexmode.getDataByte()[index] = newUpdataByte;
            hexmode.getIsChange().put(Util.hexValidateIndex2RawIndex(indexCopy),state);
        }

        // Bulk callers such as replaceData pass false and skip the per-nibble redraw and focus
        // move.
        if (freach) {
            notifyDataSetChanged();
            try {
                setFocusPos(pos, indexCopy, ORIENTATION_RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过方向设置索引焦点
     * @param pos 当前的ListView焦点索引
     * @param index 当前的item中的焦点索引
     */
    public void setFocusPos(int pos, int index, int orientation){
        // Applies the step first, then wraps across rows. A right step from index 31 on row 2
        // becomes row 3, index 0, and a left step from index 0 on row 2 becomes row 1, index 31.
        // An unknown code leaves pos and index as given.
        switch (orientation) {
            case ORIENTATION_LEFT:
                index -= 1;
                break;
            case ORIENTATION_RIGHT:
                index+=1;
                break;
            case ORIENTATION_UP:
                pos -=1;
                break;
            case ORIENTATION_DOWN:
                pos +=1;
                break;
        }
        // Rejects up and down moves off either end of the list; the wrap checks below do the same
        // for a left step at row 0 and a right step on the last row.
        if (pos < 0 || pos >= mNodeList.size()) {
            return;
        }
        if (index < 0) {
            if (pos <= 0) {
                return;
            } else {
                pos -= 1;
                index += 32;
            }
        } else if (index > 31) {
            pos += 1;
            if (pos >= mNodeList.size()) {
                return;
            } else {
                index -= 32;
            }
        }
        // currentSelPos is written here even when updateFocusPos declined because the index lies
        // past the row's data.
        updateFocusPos(pos, index, false);
        currentSelPos = pos * 32 + index;
    }

    public int getCurrentSelPos(){
        return currentSelPos;
    }


    /**
     * Selects the raw positions for index and index+1 in one row and redraws; failures such as a
     * missing row are caught and printed.
     */
    public void setSelectPreState(int pos, int index) {
        try{
            HexMode curmode = getItem(pos);
            int start = index + 1;
            curmode.setSelectStart(Util.hexValidateIndex2RawIndex(index));
            curmode.setSelectEnd(Util.hexValidateIndex2RawIndex(start));
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Start and end are global nibble indices (row * 32 + nibble). For example, start 40 and end
     * 70 give rows 1 and 2: row 1 is selected from nibble 8 to its end, and row 2 from 0 to nibble
     * 6. Rows strictly between are selected whole, and that loop also stops at the list size.
     * clearSelect runs first so old selections on other rows are gone.
     */
    public void setSelectedBlock(int start, int end){
        clearSelect();
        int posStart = start / 32;
        int posEnd = end / 32;
        mNodeList.get(posStart).setSelectStart(
                Util.hexValidateIndex2RawIndex(start % 32));
        if (posStart == posEnd) {
            // 起点和终点都是在同一行item
            int index = end % 32;
            Util.hexValidateIndex2RawIndex(index);
            mNodeList.get(posStart).setSelectEnd(Util.hexValidateIndex2RawIndex(index)+1);
        } else if (1 == (posEnd - posStart)) {
            // 起点和终点在相邻的两行
            mNodeList.get(posStart).setSelectEnd(
                    Util.hexValidateIndex2RawIndex(mNodeList.get(posStart)
                            .getDataByte().length * 2));
            mNodeList.get(posEnd).setSelectStart(0);
            mNodeList.get(posEnd).setSelectEnd(
                    Util.hexValidateIndex2RawIndex(end % 32) + 1);
        } else {
            int index = mNodeList.get(posStart).getDataByte().length * 2;
            index = Util.hexValidateIndex2RawIndex(index);
            mNodeList.get(posStart).setSelectEnd(index);
            for (int i = posStart + 1; i < posEnd && i < mNodeList.size(); i++) {
                mNodeList.get(i).setSelectStart(0);
                mNodeList.get(i).setSelectEnd(
                        Util.hexValidateIndex2RawIndex(mNodeList.get(i).getDataByte().length * 2));
            }
            mNodeList.get(posEnd).setSelectStart(0);
            mNodeList.get(posEnd).setSelectEnd(
                    Util.hexValidateIndex2RawIndex(end % 32) + 1);
        }
        notifyDataSetChanged();
    }




    /**
     * isRawIndex true means i is a position in the spaced hex text and must be converted; a
     * negative result, or editing not enabled, stops here. The index must fall within the row's
     * data (two nibbles per byte), otherwise nothing changes. releaseCursor runs before
     * currentSelPos is updated because it uses the old value to find the row holding the previous
     * cursor.
     */
    private void updateFocusPos(int pos, int i, boolean isRawIndex) {
        int index = i;
        if (isRawIndex){
            index = Util.hexRawIndex2validateIndex(index);
            if (index < 0) return;
            if (mEditEnable == false) return;
        }
        HexMode hexmode = getItem(pos);
        if(hexmode.getDataByte().length*2 > index){
            releaseCursor();
            hexmode.setCursorPosition(index);
            notifyDataSetChanged();
            // 通知UI焦点更新
            if (mCallback != null){

                mCallback.onDataFocus(pos, index);
            }
            currentSelPos = pos * 32 + index;
            Log.e("HexAdapter", "currentSelPos:" + currentSelPos);
        }
    }

    @Override
    public void selectIndex(int pos, int index) {
        updateFocusPos(pos, index, true);
    }

    /**
     * Overwrites a range of nibble positions with bytes; startIndex and endIndex are global nibble
     * indices, as in setSelectedBlock. With type true, the bytes repeat as a fill pattern. With
     * type false, their count must equal the bytes covered, endIndex/2 - startIndex/2 + 1 (start 4
     * and end 11 need 4 bytes), or nothing is written. Each byte is split into high and low
     * nibbles and passed to updateData without a redraw, so the caller must call
     * notifyDataSetChanged.
     */
    public  void replaceData(byte[] bytes, boolean type, int startIndex, int endIndex){

        if(bytes == null ){
            return;
        }
        if(startIndex > endIndex){
            return;
        }
        HexMode HexMode ;
        int posStart = startIndex / 32;
        int posEnd = endIndex / 32;
        // Byte positions within the first and last rows: %32 gives the nibble in the row and /2
        // gives the byte, so startIndex 37 starts at byte 2 of row 1.
        int startIndexOfHexMode = startIndex % 32 / 2;
        int endIndexOfHexMode = endIndex % 32 / 2;
        int hexModeIndex = posStart;
        int replaceIndex = 0;
        boolean isValidate = true;
        if(false == type){
            if(bytes.length != endIndex / 2 - startIndex / 2 + 1){
                isValidate = false;
            }
        }

        if (isValidate){
            HexMode = getItem(hexModeIndex);
            if (posStart == posEnd) {
                // 起点和终点都是在同一行
                for (int i = startIndexOfHexMode ; i <= endIndexOfHexMode && i < HexMode.getDataByte().length; i++){
                    byte replaceData;
                    if(type){
                        replaceData = bytes[replaceIndex%bytes.length];
                    }else{
                        replaceData = bytes[replaceIndex];
                    }

                    updateData(posStart, i * 2, (byte) ((replaceData >> 4) & 0xf), false);
                    updateData(posStart, i * 2 + 1, (byte) (replaceData & 0xf), false);
                    replaceIndex++;
                }
            } else {
                // 判断需要更换的行数
                for (int i = startIndexOfHexMode; i < HexMode.getDataByte().length; i++) {
                    byte replaceData;
                    if (type) {
                        replaceData = bytes[replaceIndex % bytes.length];
                    } else {
                        replaceData = bytes[replaceIndex];
                    }
                    updateData(posStart, i * 2, (byte) ((replaceData >> 4) & 0xf), false);
                    updateData(posStart, i * 2 + 1, (byte) (replaceData & 0xf), false);
                    replaceIndex++;
                }

                // Middle rows are overwritten whole. On exit, hexModeIndex equals posEnd, which
                // the last-row block below relies on.
                for (hexModeIndex = posStart + 1; hexModeIndex < posEnd; hexModeIndex++) {
                    HexMode = getItem(hexModeIndex);

                    for (int h = 0; h < HexMode.getDataByte().length; h++) {
                        byte replaceData;
                        if (type) {
                            replaceData = bytes[replaceIndex % bytes.length];
                        } else {
                            replaceData = bytes[replaceIndex];
                        }
                        updateData(hexModeIndex, h * 2, (byte) ((replaceData >> 4) & 0xf), false);
                        updateData(hexModeIndex, h * 2 + 1, (byte) (replaceData & 0xf), false);
                        replaceIndex++;
                    }
                }

                HexMode = getItem(hexModeIndex);
                // The last row runs from byte 0 through the end byte.
                for(int n = 0 ;n <= endIndexOfHexMode && n < HexMode.getDataByte().length; n++){
                    byte replaceData ;
                    if(type){
                        replaceData =  bytes[replaceIndex%bytes.length];
                    }else {
                        replaceData = bytes[replaceIndex] ;
                    }
                    updateData(posEnd, n * 2, (byte) ((replaceData >> 4) & 0xf), false);
                    updateData(posEnd, n * 2 + 1, (byte) (replaceData & 0xf), false);
                    replaceIndex++;
                }
            }
        }
    }

}
