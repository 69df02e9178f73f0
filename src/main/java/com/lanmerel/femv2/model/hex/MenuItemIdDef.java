/*
 * Integer ids for menu items. Values 0x0–0x8 form one consecutive block, and 0x100–0x107 (256–263)
 * form a second. All seventeen values are distinct, so each id identifies one item across both
 * blocks.
 */
package com.lanmerel.femv2.model.hex;

public class MenuItemIdDef {
    public static final int DEVICE_ID = 0x0;
    public static final int LOAD_ID = 0x1;
    public static final int READ_ID = 0x2;
    public static final int SAVE_ID = 0x3;
    public static final int SAVE_AS_ID = 0x4;
    public static final int MODIFY_ID = 0x5;
    public static final int BLOCK_SELECT_ID = 0x6;
    public static final int SHARE_ID = 0x7;
    public static final int EXIT_ID = 0x8;
    public static final int FRIENDS_ID = 0x100;
    public static final int PROGRAM_ID = 0x101;
    public static final int CHECK_ID = 0x102;
    public static final int FILL_ID = 0x103;
    public static final int BLOCK_START_ID = 0x104;
    public static final int BLOCK_END_ID = 0x105;
    public static final int BLOCK_SAVE_ID = 0x106;
    public static final int CHECK_PIN_ID = 0x107;
}
