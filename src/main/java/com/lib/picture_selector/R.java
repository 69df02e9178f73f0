package com.lib.picture_selector;

import androidx.annotation.AnimRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.annotation.XmlRes;

public final class R {

  private R() {}

  public final static class anim {

    private anim() {}

    @AnimRes
    public static final int pe_dialog_enter = 2130772003;

    @AnimRes
    public static final int pe_dialog_exit = 2130772004;

    @AnimRes
    public static final int pe_fade_in = 2130772005;

    @AnimRes
    public static final int pe_fade_out = 2130772006;

    @AnimRes
    public static final int ps_anim_album_dismiss = 2130772011;

    @AnimRes
    public static final int ps_anim_album_show = 2130772012;

    @AnimRes
    public static final int ps_anim_alpha_enter = 2130772013;

    @AnimRes
    public static final int ps_anim_alpha_exit = 2130772014;

    @AnimRes
    public static final int ps_anim_anticipate_interpolator = 2130772015;

    @AnimRes
    public static final int ps_anim_down_out = 2130772016;

    @AnimRes
    public static final int ps_anim_enter = 2130772017;

    @AnimRes
    public static final int ps_anim_exit = 2130772018;

    @AnimRes
    public static final int ps_anim_fade_in = 2130772019;

    @AnimRes
    public static final int ps_anim_fade_out = 2130772020;

    @AnimRes
    public static final int ps_anim_fall_enter = 2130772021;

    @AnimRes
    public static final int ps_anim_layout_fall_enter = 2130772022;

    @AnimRes
    public static final int ps_anim_modal_in = 2130772023;

    @AnimRes
    public static final int ps_anim_modal_out = 2130772024;

    @AnimRes
    public static final int ps_anim_overshoot_interpolator = 2130772025;

    @AnimRes
    public static final int ps_anim_up_in = 2130772026;
  }

  public final static class attr {

    private attr() {}

    public static final int assetName = 2130968635;

    public static final int bottomNormal = 2130968667;

    public static final int corners = 2130968800;

    public static final int panEnabled = 2130969179;

    public static final int pc_stroke_color = 2130969190;

    public static final int pe_color = 2130969191;

    public static final int pe_gallery_select_shade = 2130969192;

    public static final int pe_gallery_span_count = 2130969193;

    public static final int quickScaleEnabled = 2130969287;

    public static final int src = 2130969384;

    public static final int stroke_Width = 2130969461;

    public static final int tileBackgroundColor = 2130969541;

    public static final int topNormal = 2130969563;

    public static final int zoomEnabled = 2130969632;
  }

  public final static class color {

    private color() {}

    @ColorRes
    public static final int pe_color_accent = 2131099866;

    @ColorRes
    public static final int pe_color_black = 2131099867;

    @ColorRes
    public static final int pe_color_blue = 2131099868;

    @ColorRes
    public static final int pe_color_cyan = 2131099869;

    @ColorRes
    public static final int pe_color_green = 2131099870;

    @ColorRes
    public static final int pe_color_primary = 2131099871;

    @ColorRes
    public static final int pe_color_red = 2131099872;

    @ColorRes
    public static final int pe_color_text = 2131099873;

    @ColorRes
    public static final int pe_color_white = 2131099874;

    @ColorRes
    public static final int pe_color_yellow = 2131099875;

    @ColorRes
    public static final int ps_color_0077F6 = 2131099927;

    @ColorRes
    public static final int ps_color_20 = 2131099928;

    @ColorRes
    public static final int ps_color_20c064 = 2131099929;

    @ColorRes
    public static final int ps_color_33 = 2131099930;

    @ColorRes
    public static final int ps_color_394a3e = 2131099931;

    @ColorRes
    public static final int ps_color_4d = 2131099932;

    @ColorRes
    public static final int ps_color_4e4d4e = 2131099933;

    @ColorRes
    public static final int ps_color_529BeA = 2131099934;

    @ColorRes
    public static final int ps_color_53575e = 2131099935;

    @ColorRes
    public static final int ps_color_66 = 2131099936;

    @ColorRes
    public static final int ps_color_70 = 2131099937;

    @ColorRes
    public static final int ps_color_80 = 2131099938;

    @ColorRes
    public static final int ps_color_8D57FC = 2131099939;

    @ColorRes
    public static final int ps_color_99_black = 2131099940;

    @ColorRes
    public static final int ps_color_9b = 2131099941;

    @ColorRes
    public static final int ps_color_E4E4E4 = 2131099942;

    @ColorRes
    public static final int ps_color_a83 = 2131099943;

    @ColorRes
    public static final int ps_color_aab2bd = 2131099944;

    @ColorRes
    public static final int ps_color_ba3 = 2131099945;

    @ColorRes
    public static final int ps_color_bd = 2131099946;

    @ColorRes
    public static final int ps_color_bfe85d = 2131099947;

    @ColorRes
    public static final int ps_color_black = 2131099948;

    @ColorRes
    public static final int ps_color_blue = 2131099949;

    @ColorRes
    public static final int ps_color_e = 2131099950;

    @ColorRes
    public static final int ps_color_e0ff6100 = 2131099951;

    @ColorRes
    public static final int ps_color_eb = 2131099952;

    @ColorRes
    public static final int ps_color_ec = 2131099953;

    @ColorRes
    public static final int ps_color_f0 = 2131099954;

    @ColorRes
    public static final int ps_color_f2 = 2131099955;

    @ColorRes
    public static final int ps_color_fa = 2131099956;

    @ColorRes
    public static final int ps_color_fa632d = 2131099957;

    @ColorRes
    public static final int ps_color_ff572e = 2131099958;

    @ColorRes
    public static final int ps_color_ffd042 = 2131099959;

    @ColorRes
    public static final int ps_color_ffe85d = 2131099960;

    @ColorRes
    public static final int ps_color_grey = 2131099961;

    @ColorRes
    public static final int ps_color_grey_3e = 2131099962;

    @ColorRes
    public static final int ps_color_half_grey = 2131099963;

    @ColorRes
    public static final int ps_color_half_white = 2131099964;

    @ColorRes
    public static final int ps_color_light_grey = 2131099965;

    @ColorRes
    public static final int ps_color_transparent = 2131099966;

    @ColorRes
    public static final int ps_color_transparent_e0db = 2131099967;

    @ColorRes
    public static final int ps_color_transparent_white = 2131099968;

    @ColorRes
    public static final int ps_color_white = 2131099969;
  }

  public final static class dimen {

    private dimen() {}

    @DimenRes
    public static final int pe_color = 2131165493;

    @DimenRes
    public static final int pe_color_margin = 2131165494;

    @DimenRes
    public static final int pe_mode_space = 2131165495;
  }

  public final static class drawable {

    private drawable() {}

    @DrawableRes
    public static final int pe_btn_back = 2131231050;

    @DrawableRes
    public static final int pe_btn_cut = 2131231051;

    @DrawableRes
    public static final int pe_btn_draw_0 = 2131231052;

    @DrawableRes
    public static final int pe_btn_draw_1 = 2131231053;

    @DrawableRes
    public static final int pe_btn_mark_0 = 2131231054;

    @DrawableRes
    public static final int pe_btn_mark_1 = 2131231055;

    @DrawableRes
    public static final int pe_btn_restart = 2131231056;

    @DrawableRes
    public static final int pe_btn_rotate = 2131231057;

    @DrawableRes
    public static final int pe_btn_undo = 2131231058;

    @DrawableRes
    public static final int pe_btn_word = 2131231059;

    @DrawableRes
    public static final int pe_ic_adjust = 2131231060;

    @DrawableRes
    public static final int pe_ic_cancel = 2131231061;

    @DrawableRes
    public static final int pe_ic_delete = 2131231062;

    @DrawableRes
    public static final int pe_ic_undo = 2131231063;

    @DrawableRes
    public static final int pe_ic_undo_disable = 2131231064;

    @DrawableRes
    public static final int pe_selector_draw = 2131231065;

    @DrawableRes
    public static final int pe_selector_mark = 2131231066;

    @DrawableRes
    public static final int pe_shape_btn = 2131231067;

    @DrawableRes
    public static final int ps_album_bg = 2131231074;

    @DrawableRes
    public static final int ps_anim_progress = 2131231075;

    @DrawableRes
    public static final int ps_audio_placeholder = 2131231076;

    @DrawableRes
    public static final int ps_btn_left_bottom_selector = 2131231077;

    @DrawableRes
    public static final int ps_btn_left_normal = 2131231078;

    @DrawableRes
    public static final int ps_btn_left_select = 2131231079;

    @DrawableRes
    public static final int ps_btn_right_bottom_selector = 2131231080;

    @DrawableRes
    public static final int ps_btn_right_normal = 2131231081;

    @DrawableRes
    public static final int ps_btn_right_select = 2131231082;

    @DrawableRes
    public static final int ps_btn_selector = 2131231083;

    @DrawableRes
    public static final int ps_cancel_default_bg = 2131231084;

    @DrawableRes
    public static final int ps_checkbox_selector = 2131231085;

    @DrawableRes
    public static final int ps_default_num_oval_normal = 2131231086;

    @DrawableRes
    public static final int ps_default_num_oval_selected = 2131231087;

    @DrawableRes
    public static final int ps_default_num_selector = 2131231088;

    @DrawableRes
    public static final int ps_dialog_loading_bg = 2131231089;

    @DrawableRes
    public static final int ps_dialog_shadow = 2131231090;

    @DrawableRes
    public static final int ps_gif_tag = 2131231091;

    @DrawableRes
    public static final int ps_ic_audio = 2131231092;

    @DrawableRes
    public static final int ps_ic_audio_placeholder = 2131231093;

    @DrawableRes
    public static final int ps_ic_audio_play = 2131231094;

    @DrawableRes
    public static final int ps_ic_audio_play_cover = 2131231095;

    @DrawableRes
    public static final int ps_ic_audio_stop = 2131231096;

    @DrawableRes
    public static final int ps_ic_back = 2131231097;

    @DrawableRes
    public static final int ps_ic_black_back = 2131231098;

    @DrawableRes
    public static final int ps_ic_camera = 2131231099;

    @DrawableRes
    public static final int ps_ic_default_arrow = 2131231100;

    @DrawableRes
    public static final int ps_ic_delete = 2131231101;

    @DrawableRes
    public static final int ps_ic_editor = 2131231102;

    @DrawableRes
    public static final int ps_ic_fast_play = 2131231103;

    @DrawableRes
    public static final int ps_ic_grey_arrow = 2131231104;

    @DrawableRes
    public static final int ps_ic_no_data = 2131231105;

    @DrawableRes
    public static final int ps_ic_normal = 2131231106;

    @DrawableRes
    public static final int ps_ic_normal_back = 2131231107;

    @DrawableRes
    public static final int ps_ic_placeholder = 2131231108;

    @DrawableRes
    public static final int ps_ic_preview_selected = 2131231109;

    @DrawableRes
    public static final int ps_ic_progress = 2131231110;

    @DrawableRes
    public static final int ps_ic_seek_bar_thumb = 2131231111;

    @DrawableRes
    public static final int ps_ic_selected = 2131231112;

    @DrawableRes
    public static final int ps_ic_shadow_bg = 2131231113;

    @DrawableRes
    public static final int ps_ic_slow_audio = 2131231114;

    @DrawableRes
    public static final int ps_ic_trans_1px = 2131231115;

    @DrawableRes
    public static final int ps_ic_video = 2131231116;

    @DrawableRes
    public static final int ps_ic_video_play = 2131231117;

    @DrawableRes
    public static final int ps_image_placeholder = 2131231118;

    @DrawableRes
    public static final int ps_item_select_bg = 2131231119;

    @DrawableRes
    public static final int ps_layer_progress = 2131231120;

    @DrawableRes
    public static final int ps_num_oval = 2131231121;

    @DrawableRes
    public static final int ps_orange_oval = 2131231122;

    @DrawableRes
    public static final int ps_original_checkbox = 2131231123;

    @DrawableRes
    public static final int ps_original_wechat_normal = 2131231124;

    @DrawableRes
    public static final int ps_original_wechat_selected = 2131231125;

    @DrawableRes
    public static final int ps_preview_checkbox_selector = 2131231126;

    @DrawableRes
    public static final int ps_preview_gallery_bg = 2131231127;

    @DrawableRes
    public static final int ps_preview_gallery_frame = 2131231128;

    @DrawableRes
    public static final int ps_seek_bar_thumb_normal = 2131231129;

    @DrawableRes
    public static final int ps_seek_bar_thumb_pressed = 2131231130;

    @DrawableRes
    public static final int ps_select_complete_bg = 2131231131;

    @DrawableRes
    public static final int ps_select_complete_normal_bg = 2131231132;

    @DrawableRes
    public static final int ps_selector_button_bg = 2131231133;

    @DrawableRes
    public static final int ps_send_button_false_bg = 2131231134;

    @DrawableRes
    public static final int ps_send_button_true_bg = 2131231135;

    @DrawableRes
    public static final int ps_view_normal = 2131231136;

    @DrawableRes
    public static final int ps_view_press = 2131231137;
  }

  public final static class id {

    private id() {}

    @IdRes
    public static final int bottom_line = 2131361977;

    @IdRes
    public static final int bottom_nar_bar = 2131361978;

    @IdRes
    public static final int btnCheck = 2131362007;

    @IdRes
    public static final int btnOk = 2131362010;

    @IdRes
    public static final int btn_cancel = 2131362014;

    @IdRes
    public static final int btn_clip = 2131362015;

    @IdRes
    public static final int btn_commit = 2131362016;

    @IdRes
    public static final int btn_text = 2131362026;

    @IdRes
    public static final int btn_undo = 2131362027;

    @IdRes
    public static final int cb_original = 2131362051;

    @IdRes
    public static final int cg_colors = 2131362061;

    @IdRes
    public static final int cr_red = 2131362117;

    @IdRes
    public static final int cr_white = 2131362118;

    @IdRes
    public static final int et_text = 2131362250;

    @IdRes
    public static final int first_image = 2131362339;

    @IdRes
    public static final int folder_list = 2131362362;

    @IdRes
    public static final int fragment_container = 2131362377;

    @IdRes
    public static final int ib_clip_cancel = 2131362438;

    @IdRes
    public static final int ib_clip_done = 2131362439;

    @IdRes
    public static final int ib_clip_rotate = 2131362440;

    @IdRes
    public static final int ivEditor = 2131362538;

    @IdRes
    public static final int ivImage = 2131362539;

    @IdRes
    public static final int ivPicture = 2131362540;

    @IdRes
    public static final int ivPlay = 2131362541;

    @IdRes
    public static final int iv_play_back = 2131362561;

    @IdRes
    public static final int iv_play_fast = 2131362562;

    @IdRes
    public static final int iv_play_video = 2131362563;

    @IdRes
    public static final int layout_op_sub = 2131362600;

    @IdRes
    public static final int ll_original = 2131362657;

    @IdRes
    public static final int ll_play_menu = 2131362658;

    @IdRes
    public static final int loading = 2131362685;

    @IdRes
    public static final int magical = 2131362697;

    @IdRes
    public static final int music_seek_bar = 2131362743;

    @IdRes
    public static final int pc_canvas = 2131362804;

    @IdRes
    public static final int playerView = 2131362849;

    @IdRes
    public static final int preview_image = 2131362863;

    @IdRes
    public static final int progress = 2131362867;

    @IdRes
    public static final int ps_complete_select = 2131362873;

    @IdRes
    public static final int ps_iv_arrow = 2131362874;

    @IdRes
    public static final int ps_iv_delete = 2131362875;

    @IdRes
    public static final int ps_iv_left_back = 2131362876;

    @IdRes
    public static final int ps_rl_album_bg = 2131362877;

    @IdRes
    public static final int ps_rl_album_click = 2131362878;

    @IdRes
    public static final int ps_tv_cancel = 2131362879;

    @IdRes
    public static final int ps_tv_complete = 2131362880;

    @IdRes
    public static final int ps_tv_editor = 2131362881;

    @IdRes
    public static final int ps_tv_photo = 2131362882;

    @IdRes
    public static final int ps_tv_preview = 2131362883;

    @IdRes
    public static final int ps_tv_select_num = 2131362884;

    @IdRes
    public static final int ps_tv_selected = 2131362885;

    @IdRes
    public static final int ps_tv_selected_word = 2131362886;

    @IdRes
    public static final int ps_tv_title = 2131362887;

    @IdRes
    public static final int ps_tv_video = 2131362888;

    @IdRes
    public static final int rb_doodle = 2131362910;

    @IdRes
    public static final int rb_mosaic = 2131362911;

    @IdRes
    public static final int recycler = 2131363158;

    @IdRes
    public static final int rg_modes = 2131363174;

    @IdRes
    public static final int rl_title_bar = 2131363203;

    @IdRes
    public static final int rootView = 2131363209;

    @IdRes
    public static final int rootViewBg = 2131363210;

    @IdRes
    public static final int round_group = 2131363212;

    @IdRes
    public static final int select_click_area = 2131363259;

    @IdRes
    public static final int support_container = 2131363398;

    @IdRes
    public static final int title_bar = 2131363471;

    @IdRes
    public static final int title_bar_line = 2131363472;

    @IdRes
    public static final int top_line = 2131363487;

    @IdRes
    public static final int top_status_bar = 2131363488;

    @IdRes
    public static final int total_count = 2131363489;

    @IdRes
    public static final int tvCamera = 2131363504;

    @IdRes
    public static final int tvCheck = 2131363505;

    @IdRes
    public static final int tvTitle = 2131363506;

    @IdRes
    public static final int tv_audio_name = 2131363515;

    @IdRes
    public static final int tv_cancel = 2131363521;

    @IdRes
    public static final int tv_clip_reset = 2131363528;

    @IdRes
    public static final int tv_content = 2131363533;

    @IdRes
    public static final int tv_current_data_time = 2131363536;

    @IdRes
    public static final int tv_current_time = 2131363539;

    @IdRes
    public static final int tv_data_empty = 2131363541;

    @IdRes
    public static final int tv_done = 2131363547;

    @IdRes
    public static final int tv_duration = 2131363548;

    @IdRes
    public static final int tv_file_name = 2131363558;

    @IdRes
    public static final int tv_folder_name = 2131363561;

    @IdRes
    public static final int tv_media_tag = 2131363580;

    @IdRes
    public static final int tv_select_tag = 2131363607;

    @IdRes
    public static final int tv_total_duration = 2131363632;

    @IdRes
    public static final int video_line = 2131363706;

    @IdRes
    public static final int viewBorder = 2131363708;

    @IdRes
    public static final int vs_op = 2131363723;

    @IdRes
    public static final int vs_op_sub = 2131363724;
  }

  public final static class layout {

    private layout() {}

    @LayoutRes
    public static final int activity_custom_picture_selector = 2131558451;

    @LayoutRes
    public static final int pe_color_layout = 2131558694;

    @LayoutRes
    public static final int pe_edit_activity = 2131558695;

    @LayoutRes
    public static final int pe_edit_clip_layout = 2131558696;

    @LayoutRes
    public static final int pe_edit_opt_layout = 2131558697;

    @LayoutRes
    public static final int pe_text_dialog = 2131558698;

    @LayoutRes
    public static final int ps_activity_container = 2131558706;

    @LayoutRes
    public static final int ps_album_folder_item = 2131558707;

    @LayoutRes
    public static final int ps_alert_dialog = 2131558708;

    @LayoutRes
    public static final int ps_bottom_nav_bar = 2131558709;

    @LayoutRes
    public static final int ps_common_dialog = 2131558710;

    @LayoutRes
    public static final int ps_complete_selected_layout = 2131558711;

    @LayoutRes
    public static final int ps_custom_preview_image = 2131558712;

    @LayoutRes
    public static final int ps_dialog_camera_selected = 2131558713;

    @LayoutRes
    public static final int ps_empty = 2131558714;

    @LayoutRes
    public static final int ps_fragment_preview = 2131558715;

    @LayoutRes
    public static final int ps_fragment_selector = 2131558716;

    @LayoutRes
    public static final int ps_item_grid_audio = 2131558717;

    @LayoutRes
    public static final int ps_item_grid_camera = 2131558718;

    @LayoutRes
    public static final int ps_item_grid_image = 2131558719;

    @LayoutRes
    public static final int ps_item_grid_video = 2131558720;

    @LayoutRes
    public static final int ps_preview_audio = 2131558721;

    @LayoutRes
    public static final int ps_preview_gallery_item = 2131558722;

    @LayoutRes
    public static final int ps_preview_image = 2131558723;

    @LayoutRes
    public static final int ps_preview_video = 2131558724;

    @LayoutRes
    public static final int ps_remind_dialog = 2131558725;

    @LayoutRes
    public static final int ps_title_bar = 2131558726;

    @LayoutRes
    public static final int ps_window_folder = 2131558727;
  }

  public final static class mipmap {

    private mipmap() {}

    @DrawableRes
    public static final int pe_ic_adjust = 2131689584;

    @DrawableRes
    public static final int pe_ic_cancel = 2131689585;

    @DrawableRes
    public static final int pe_ic_delete = 2131689586;

    @DrawableRes
    public static final int pe_ic_undo = 2131689587;

    @DrawableRes
    public static final int pe_ic_undo_disable = 2131689588;
  }

  public final static class raw {

    private raw() {}

    @RawRes
    public static final int ps_click_music = 2131820546;
  }

  public final static class string {

    private string() {}

    @StringRes
    public static final int pc_all_photo = 2131886812;

    @StringRes
    public static final int pc_back = 2131886813;

    @StringRes
    public static final int pc_cancel = 2131886814;

    @StringRes
    public static final int pc_clip = 2131886815;

    @StringRes
    public static final int pc_confirm = 2131886816;

    @StringRes
    public static final int pc_done = 2131886817;

    @StringRes
    public static final int pc_doodle = 2131886818;

    @StringRes
    public static final int pc_enable_storage_permission = 2131886819;

    @StringRes
    public static final int pc_enable_storage_tips = 2131886820;

    @StringRes
    public static final int pc_mosaic = 2131886821;

    @StringRes
    public static final int pc_mosaic_tip = 2131886822;

    @StringRes
    public static final int pc_original = 2131886823;

    @StringRes
    public static final int pc_preview = 2131886824;

    @StringRes
    public static final int pc_reset = 2131886825;

    @StringRes
    public static final int pc_rotate = 2131886826;

    @StringRes
    public static final int pc_text = 2131886827;

    @StringRes
    public static final int pc_undo = 2131886828;

    @StringRes
    public static final int ps_all_audio = 2131886864;

    @StringRes
    public static final int ps_audio = 2131886865;

    @StringRes
    public static final int ps_audio_empty = 2131886866;

    @StringRes
    public static final int ps_audio_error = 2131886867;

    @StringRes
    public static final int ps_camera = 2131886868;

    @StringRes
    public static final int ps_camera_roll = 2131886869;

    @StringRes
    public static final int ps_camera_roll_num = 2131886870;

    @StringRes
    public static final int ps_cancel = 2131886871;

    @StringRes
    public static final int ps_choose_limit_seconds = 2131886872;

    @StringRes
    public static final int ps_choose_max_seconds = 2131886873;

    @StringRes
    public static final int ps_choose_min_seconds = 2131886874;

    @StringRes
    public static final int ps_completed = 2131886875;

    @StringRes
    public static final int ps_completed_and_send = 2131886876;

    @StringRes
    public static final int ps_confirm = 2131886877;

    @StringRes
    public static final int ps_current_month = 2131886878;

    @StringRes
    public static final int ps_current_week = 2131886879;

    @StringRes
    public static final int ps_data_exception = 2131886880;

    @StringRes
    public static final int ps_data_null = 2131886881;

    @StringRes
    public static final int ps_default_original_image = 2131886882;

    @StringRes
    public static final int ps_delete = 2131886883;

    @StringRes
    public static final int ps_done = 2131886884;

    @StringRes
    public static final int ps_done_front_num = 2131886885;

    @StringRes
    public static final int ps_editor = 2131886886;

    @StringRes
    public static final int ps_empty = 2131886887;

    @StringRes
    public static final int ps_empty_audio_title = 2131886888;

    @StringRes
    public static final int ps_empty_title = 2131886889;

    @StringRes
    public static final int ps_error = 2131886890;

    @StringRes
    public static final int ps_gif_tag = 2131886891;

    @StringRes
    public static final int ps_go_setting = 2131886892;

    @StringRes
    public static final int ps_jurisdiction = 2131886893;

    @StringRes
    public static final int ps_know = 2131886894;

    @StringRes
    public static final int ps_long_chart = 2131886895;

    @StringRes
    public static final int ps_message_audio_max_num = 2131886896;

    @StringRes
    public static final int ps_message_max_num = 2131886897;

    @StringRes
    public static final int ps_message_video_max_num = 2131886898;

    @StringRes
    public static final int ps_min_audio_num = 2131886899;

    @StringRes
    public static final int ps_min_img_num = 2131886900;

    @StringRes
    public static final int ps_min_video_num = 2131886901;

    @StringRes
    public static final int ps_not_crop_data = 2131886902;

    @StringRes
    public static final int ps_original_image = 2131886903;

    @StringRes
    public static final int ps_pause_audio = 2131886904;

    @StringRes
    public static final int ps_photograph = 2131886905;

    @StringRes
    public static final int ps_play_audio = 2131886906;

    @StringRes
    public static final int ps_please = 2131886907;

    @StringRes
    public static final int ps_please_select = 2131886908;

    @StringRes
    public static final int ps_preview = 2131886909;

    @StringRes
    public static final int ps_preview_image_num = 2131886910;

    @StringRes
    public static final int ps_preview_num = 2131886911;

    @StringRes
    public static final int ps_prompt = 2131886912;

    @StringRes
    public static final int ps_prompt_audio_content = 2131886913;

    @StringRes
    public static final int ps_prompt_image_content = 2131886914;

    @StringRes
    public static final int ps_prompt_video_content = 2131886915;

    @StringRes
    public static final int ps_quit_audio = 2131886916;

    @StringRes
    public static final int ps_record_video = 2131886917;

    @StringRes
    public static final int ps_rule = 2131886918;

    @StringRes
    public static final int ps_save_audio_error = 2131886919;

    @StringRes
    public static final int ps_save_image_error = 2131886920;

    @StringRes
    public static final int ps_save_success = 2131886921;

    @StringRes
    public static final int ps_save_video_error = 2131886922;

    @StringRes
    public static final int ps_select = 2131886923;

    @StringRes
    public static final int ps_select_audio_max_second = 2131886924;

    @StringRes
    public static final int ps_select_audio_min_second = 2131886925;

    @StringRes
    public static final int ps_select_max_size = 2131886926;

    @StringRes
    public static final int ps_select_min_size = 2131886927;

    @StringRes
    public static final int ps_select_no_support = 2131886928;

    @StringRes
    public static final int ps_select_video_max_second = 2131886929;

    @StringRes
    public static final int ps_select_video_min_second = 2131886930;

    @StringRes
    public static final int ps_send = 2131886931;

    @StringRes
    public static final int ps_send_num = 2131886932;

    @StringRes
    public static final int ps_stop_audio = 2131886933;

    @StringRes
    public static final int ps_sure = 2131886934;

    @StringRes
    public static final int ps_take_picture = 2131886935;

    @StringRes
    public static final int ps_tape = 2131886936;

    @StringRes
    public static final int ps_use_camera = 2131886937;

    @StringRes
    public static final int ps_use_sound = 2131886938;

    @StringRes
    public static final int ps_video_error = 2131886939;

    @StringRes
    public static final int ps_video_toast = 2131886940;

    @StringRes
    public static final int ps_warning = 2131886941;

    @StringRes
    public static final int ps_webp_tag = 2131886942;
  }

  public final static class style {

    private style() {}

    @StyleRes
    public static final int Base_Theme_NoActionBar = 2131951716;

    @StyleRes
    public static final int ImageDialogAnimation = 2131951864;

    @StyleRes
    public static final int ImageEditTheme = 2131951865;

    @StyleRes
    public static final int ImageGalleryTheme = 2131951866;

    @StyleRes
    public static final int ImageTextDialog = 2131951867;

    @StyleRes
    public static final int Picture_Activity_NoActionBar = 2131951870;

    @StyleRes
    public static final int Picture_Theme_AlertDialog = 2131951871;

    @StyleRes
    public static final int Picture_Theme_Dialog = 2131951872;

    @StyleRes
    public static final int Picture_Theme_Dialog_AudioStyle = 2131951873;

    @StyleRes
    public static final int Picture_Theme_Translucent = 2131951874;

    @StyleRes
    public static final int PictureThemeDialogFragmentAnim = 2131951875;

    @StyleRes
    public static final int PictureThemeDialogWindowStyle = 2131951876;

    @StyleRes
    public static final int PictureThemeWindowStyle = 2131951877;
  }

  public final static class styleable {

    private styleable() {}

    @StyleableRes
    public static final int[] IMGColorRadio = {2130969190, 2130969191};

    @StyleableRes
    public static final int IMGColorRadio_pc_stroke_color = 0;

    @StyleableRes
    public static final int IMGColorRadio_pe_color = 1;

    @StyleableRes
    public static final int[] PictureLongScaleImageView = {2130968635, 2130969179, 2130969287, 2130969384, 2130969541, 2130969632};

    @StyleableRes
    public static final int PictureLongScaleImageView_assetName = 0;

    @StyleableRes
    public static final int PictureLongScaleImageView_panEnabled = 1;

    @StyleableRes
    public static final int PictureLongScaleImageView_quickScaleEnabled = 2;

    @StyleableRes
    public static final int PictureLongScaleImageView_src = 3;

    @StyleableRes
    public static final int PictureLongScaleImageView_tileBackgroundColor = 4;

    @StyleableRes
    public static final int PictureLongScaleImageView_zoomEnabled = 5;

    @StyleableRes
    public static final int[] PictureMediumBoldTextView = {2130969461};

    @StyleableRes
    public static final int PictureMediumBoldTextView_stroke_Width = 0;

    @StyleableRes
    public static final int[] PictureRoundCornerRelativeLayout = {2130968667, 2130968800, 2130969563};

    @StyleableRes
    public static final int PictureRoundCornerRelativeLayout_bottomNormal = 0;

    @StyleableRes
    public static final int PictureRoundCornerRelativeLayout_corners = 1;

    @StyleableRes
    public static final int PictureRoundCornerRelativeLayout_topNormal = 2;
  }

  public final static class xml {

    private xml() {}

    @XmlRes
    public static final int ps_file_paths = 2132082690;
  }
}
