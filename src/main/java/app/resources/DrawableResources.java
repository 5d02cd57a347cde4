/*
 * Holds integer identifiers for drawables as public static final int fields, with no methods and
 * no state beyond these fixed values. Callers read a field by name and get back a number. The
 * values rise strictly in the order the fields are declared, and no value repeats. Most fields are
 * compile-time constants. Two blank finals get their values in the static block at the end, so
 * they are read at run time once the class has been initialized.
 */
package app.resources;

/**
 * The class is final with only static members, so an instance would carry no data. The worth of
 * each field lies in its exact number, which must not collide with any other identifier of this
 * class.
 */
public final class DrawableResources {
	/**
	 * This opens a run of 84 values with no gaps, from 2131230727 here to 2131230810 at
	 * abc_vector_test. Each field is one more than the one above it, so adding or removing a field
	 * inside the run breaks that step of one unless the later values move too.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
	public static final int abc_action_bar_item_background_material = 2131230728;
	public static final int abc_btn_borderless_material = 2131230729;
	public static final int abc_btn_check_material = 2131230730;
	/**
	 * The _000 and _015 forms sit on adjacent values, 2131230731 and 2131230732. The number in
	 * each name is part of the name and does not match any offset in the value.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static final int abc_btn_colored_material = 2131230733;
	public static final int abc_btn_default_mtrl_shape = 2131230734;
	public static final int abc_btn_radio_material = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
	/**
	 * The suffixes 00001 and 00012 are kept exactly as written. The two values are still adjacent,
	 * 2131230738 and 2131230739, so the gap between the suffixes is not reflected in the numbers.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
	public static final int abc_cab_background_internal_bg = 2131230740;
	public static final int abc_cab_background_top_material = 2131230741;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
	public static final int abc_control_background_material = 2131230743;
	public static final int abc_dialog_material_background = 2131230744;
	public static final int abc_edit_text_material = 2131230745;
	public static final int abc_ic_ab_back_material = 2131230746;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
	public static final int abc_ic_clear_material = 2131230748;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
	public static final int abc_ic_go_search_api_material = 2131230750;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
	public static final int abc_ic_menu_overflow_material = 2131230753;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
	public static final int abc_ic_search_api_material = 2131230757;
	public static final int abc_ic_star_black_16dp = 2131230758;
	public static final int abc_ic_star_black_36dp = 2131230759;
	public static final int abc_ic_star_black_48dp = 2131230760;
	public static final int abc_ic_star_half_black_16dp = 2131230761;
	public static final int abc_ic_star_half_black_36dp = 2131230762;
	public static final int abc_ic_star_half_black_48dp = 2131230763;
	public static final int abc_ic_voice_search_api_material = 2131230764;
	public static final int abc_item_background_holo_dark = 2131230765;
	public static final int abc_item_background_holo_light = 2131230766;
	public static final int abc_list_divider_material = 2131230767;
	public static final int abc_list_divider_mtrl_alpha = 2131230768;
	public static final int abc_list_focused_holo = 2131230769;
	public static final int abc_list_longpressed_holo = 2131230770;
	public static final int abc_list_pressed_holo_dark = 2131230771;
	public static final int abc_list_pressed_holo_light = 2131230772;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230773;
	public static final int abc_list_selector_background_transition_holo_light = 2131230774;
	public static final int abc_list_selector_disabled_holo_dark = 2131230775;
	public static final int abc_list_selector_disabled_holo_light = 2131230776;
	public static final int abc_list_selector_holo_dark = 2131230777;
	public static final int abc_list_selector_holo_light = 2131230778;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;
	public static final int abc_popup_background_mtrl_mult = 2131230780;
	public static final int abc_ratingbar_indicator_material = 2131230781;
	public static final int abc_ratingbar_material = 2131230782;
	public static final int abc_ratingbar_small_material = 2131230783;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230788;
	public static final int abc_seekbar_thumb_material = 2131230789;
	public static final int abc_seekbar_tick_mark_material = 2131230790;
	public static final int abc_seekbar_track_material = 2131230791;
	public static final int abc_spinner_mtrl_am_alpha = 2131230792;
	public static final int abc_spinner_textfield_background_material = 2131230793;
	public static final int abc_switch_thumb_material = 2131230794;
	public static final int abc_switch_track_mtrl_alpha = 2131230795;
	public static final int abc_tab_indicator_material = 2131230796;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
	public static final int abc_text_cursor_material = 2131230798;
	public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;
	public static final int abc_text_select_handle_left_mtrl_light = 2131230800;
	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;
	public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;
	public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;
	public static final int abc_text_select_handle_right_mtrl_light = 2131230804;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230805;
	public static final int abc_textfield_default_mtrl_alpha = 2131230806;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;
	public static final int abc_textfield_search_material = 2131230809;
	/**
	 * This is the last value of the first run. The next field jumps to 2131232353, so no value
	 * from 2131230811 to 2131232352 appears in this class.
	 */
	public static final int abc_vector_test = 2131230810;
	/**
	 * This starts the second, broken run. Gaps appear wherever a neighbouring value is not
	 * declared here, for example 2131232355 to 2131232368 before ic_dialog_close_dark. The dark
	 * field sits one below its light partner, 2131232353 and 2131232354.
	 */
	public static final int ic_audiotrack_dark = 2131232353;
	public static final int ic_audiotrack_light = 2131232354;
	public static final int ic_dialog_close_dark = 2131232369;
	public static final int ic_dialog_close_light = 2131232370;
	/**
	 * The 16 collapse frames, 00 to 15, take consecutive values. So frame n equals
	 * ic_group_collapse_00 plus n: frame 07 is 2131232386 + 7 = 2131232393, and frame 15 is
	 * 2131232401. Any code that steps through frames by adding to the first value depends on this
	 * layout.
	 */
	public static final int ic_group_collapse_00 = 2131232386;
	public static final int ic_group_collapse_01 = 2131232387;
	public static final int ic_group_collapse_02 = 2131232388;
	public static final int ic_group_collapse_03 = 2131232389;
	public static final int ic_group_collapse_04 = 2131232390;
	public static final int ic_group_collapse_05 = 2131232391;
	public static final int ic_group_collapse_06 = 2131232392;
	public static final int ic_group_collapse_07 = 2131232393;
	public static final int ic_group_collapse_08 = 2131232394;
	public static final int ic_group_collapse_09 = 2131232395;
	public static final int ic_group_collapse_10 = 2131232396;
	public static final int ic_group_collapse_11 = 2131232397;
	public static final int ic_group_collapse_12 = 2131232398;
	public static final int ic_group_collapse_13 = 2131232399;
	public static final int ic_group_collapse_14 = 2131232400;
	public static final int ic_group_collapse_15 = 2131232401;
	/**
	 * The expand frames carry straight on from the last collapse frame: 2131232401 + 1 =
	 * 2131232402. Frame n is again the first value plus n, so frame 15 is 2131232402 + 15 =
	 * 2131232417.
	 */
	public static final int ic_group_expand_00 = 2131232402;
	public static final int ic_group_expand_01 = 2131232403;
	public static final int ic_group_expand_02 = 2131232404;
	public static final int ic_group_expand_03 = 2131232405;
	public static final int ic_group_expand_04 = 2131232406;
	public static final int ic_group_expand_05 = 2131232407;
	public static final int ic_group_expand_06 = 2131232408;
	public static final int ic_group_expand_07 = 2131232409;
	public static final int ic_group_expand_08 = 2131232410;
	public static final int ic_group_expand_09 = 2131232411;
	public static final int ic_group_expand_10 = 2131232412;
	public static final int ic_group_expand_11 = 2131232413;
	public static final int ic_group_expand_12 = 2131232414;
	public static final int ic_group_expand_13 = 2131232415;
	public static final int ic_group_expand_14 = 2131232416;
	public static final int ic_group_expand_15 = 2131232417;
	/**
	 * Three dark/light pairs on six consecutive values, 2131232428 to 2131232433, with each dark
	 * value one below its light value. The ten values before this, from 2131232418, are not
	 * declared here.
	 */
	public static final int ic_media_pause_dark = 2131232428;
	public static final int ic_media_pause_light = 2131232429;
	public static final int ic_media_play_dark = 2131232430;
	public static final int ic_media_play_light = 2131232431;
	public static final int ic_media_stop_dark = 2131232432;
	public static final int ic_media_stop_light = 2131232433;
	/**
	 * Each frame number from 00 to 30 has a dark/light pair, giving 62 consecutive values. Dark
	 * frame NN is 2131232444 + 2·NN and light is one more: for NN = 10 that is 2131232464 and
	 * 2131232465, and for NN = 30 it is 2131232504 and 2131232505.
	 */
	public static final int ic_mr_button_connected_00_dark = 2131232444;
	public static final int ic_mr_button_connected_00_light = 2131232445;
	public static final int ic_mr_button_connected_01_dark = 2131232446;
	public static final int ic_mr_button_connected_01_light = 2131232447;
	public static final int ic_mr_button_connected_02_dark = 2131232448;
	public static final int ic_mr_button_connected_02_light = 2131232449;
	public static final int ic_mr_button_connected_03_dark = 2131232450;
	public static final int ic_mr_button_connected_03_light = 2131232451;
	public static final int ic_mr_button_connected_04_dark = 2131232452;
	public static final int ic_mr_button_connected_04_light = 2131232453;
	public static final int ic_mr_button_connected_05_dark = 2131232454;
	public static final int ic_mr_button_connected_05_light = 2131232455;
	public static final int ic_mr_button_connected_06_dark = 2131232456;
	public static final int ic_mr_button_connected_06_light = 2131232457;
	public static final int ic_mr_button_connected_07_dark = 2131232458;
	public static final int ic_mr_button_connected_07_light = 2131232459;
	public static final int ic_mr_button_connected_08_dark = 2131232460;
	public static final int ic_mr_button_connected_08_light = 2131232461;
	public static final int ic_mr_button_connected_09_dark = 2131232462;
	public static final int ic_mr_button_connected_09_light = 2131232463;
	public static final int ic_mr_button_connected_10_dark = 2131232464;
	public static final int ic_mr_button_connected_10_light = 2131232465;
	public static final int ic_mr_button_connected_11_dark = 2131232466;
	public static final int ic_mr_button_connected_11_light = 2131232467;
	public static final int ic_mr_button_connected_12_dark = 2131232468;
	public static final int ic_mr_button_connected_12_light = 2131232469;
	public static final int ic_mr_button_connected_13_dark = 2131232470;
	public static final int ic_mr_button_connected_13_light = 2131232471;
	public static final int ic_mr_button_connected_14_dark = 2131232472;
	public static final int ic_mr_button_connected_14_light = 2131232473;
	public static final int ic_mr_button_connected_15_dark = 2131232474;
	public static final int ic_mr_button_connected_15_light = 2131232475;
	public static final int ic_mr_button_connected_16_dark = 2131232476;
	public static final int ic_mr_button_connected_16_light = 2131232477;
	public static final int ic_mr_button_connected_17_dark = 2131232478;
	public static final int ic_mr_button_connected_17_light = 2131232479;
	public static final int ic_mr_button_connected_18_dark = 2131232480;
	public static final int ic_mr_button_connected_18_light = 2131232481;
	public static final int ic_mr_button_connected_19_dark = 2131232482;
	public static final int ic_mr_button_connected_19_light = 2131232483;
	public static final int ic_mr_button_connected_20_dark = 2131232484;
	public static final int ic_mr_button_connected_20_light = 2131232485;
	public static final int ic_mr_button_connected_21_dark = 2131232486;
	public static final int ic_mr_button_connected_21_light = 2131232487;
	public static final int ic_mr_button_connected_22_dark = 2131232488;
	public static final int ic_mr_button_connected_22_light = 2131232489;
	public static final int ic_mr_button_connected_23_dark = 2131232490;
	public static final int ic_mr_button_connected_23_light = 2131232491;
	public static final int ic_mr_button_connected_24_dark = 2131232492;
	public static final int ic_mr_button_connected_24_light = 2131232493;
	public static final int ic_mr_button_connected_25_dark = 2131232494;
	public static final int ic_mr_button_connected_25_light = 2131232495;
	public static final int ic_mr_button_connected_26_dark = 2131232496;
	public static final int ic_mr_button_connected_26_light = 2131232497;
	public static final int ic_mr_button_connected_27_dark = 2131232498;
	public static final int ic_mr_button_connected_27_light = 2131232499;
	public static final int ic_mr_button_connected_28_dark = 2131232500;
	public static final int ic_mr_button_connected_28_light = 2131232501;
	public static final int ic_mr_button_connected_29_dark = 2131232502;
	public static final int ic_mr_button_connected_29_light = 2131232503;
	public static final int ic_mr_button_connected_30_dark = 2131232504;
	public static final int ic_mr_button_connected_30_light = 2131232505;
	/**
	 * This run goes on directly from the connected light frame 30 (2131232505) with the same
	 * two-per-frame layout. Dark frame NN is 2131232506 + 2·NN and light is one more, so NN = 30
	 * gives 2131232566 and 2131232567.
	 */
	public static final int ic_mr_button_connecting_00_dark = 2131232506;
	public static final int ic_mr_button_connecting_00_light = 2131232507;
	public static final int ic_mr_button_connecting_01_dark = 2131232508;
	public static final int ic_mr_button_connecting_01_light = 2131232509;
	public static final int ic_mr_button_connecting_02_dark = 2131232510;
	public static final int ic_mr_button_connecting_02_light = 2131232511;
	public static final int ic_mr_button_connecting_03_dark = 2131232512;
	public static final int ic_mr_button_connecting_03_light = 2131232513;
	public static final int ic_mr_button_connecting_04_dark = 2131232514;
	public static final int ic_mr_button_connecting_04_light = 2131232515;
	public static final int ic_mr_button_connecting_05_dark = 2131232516;
	public static final int ic_mr_button_connecting_05_light = 2131232517;
	public static final int ic_mr_button_connecting_06_dark = 2131232518;
	public static final int ic_mr_button_connecting_06_light = 2131232519;
	public static final int ic_mr_button_connecting_07_dark = 2131232520;
	public static final int ic_mr_button_connecting_07_light = 2131232521;
	public static final int ic_mr_button_connecting_08_dark = 2131232522;
	public static final int ic_mr_button_connecting_08_light = 2131232523;
	public static final int ic_mr_button_connecting_09_dark = 2131232524;
	public static final int ic_mr_button_connecting_09_light = 2131232525;
	public static final int ic_mr_button_connecting_10_dark = 2131232526;
	public static final int ic_mr_button_connecting_10_light = 2131232527;
	public static final int ic_mr_button_connecting_11_dark = 2131232528;
	public static final int ic_mr_button_connecting_11_light = 2131232529;
	public static final int ic_mr_button_connecting_12_dark = 2131232530;
	public static final int ic_mr_button_connecting_12_light = 2131232531;
	public static final int ic_mr_button_connecting_13_dark = 2131232532;
	public static final int ic_mr_button_connecting_13_light = 2131232533;
	public static final int ic_mr_button_connecting_14_dark = 2131232534;
	public static final int ic_mr_button_connecting_14_light = 2131232535;
	public static final int ic_mr_button_connecting_15_dark = 2131232536;
	public static final int ic_mr_button_connecting_15_light = 2131232537;
	public static final int ic_mr_button_connecting_16_dark = 2131232538;
	public static final int ic_mr_button_connecting_16_light = 2131232539;
	public static final int ic_mr_button_connecting_17_dark = 2131232540;
	public static final int ic_mr_button_connecting_17_light = 2131232541;
	public static final int ic_mr_button_connecting_18_dark = 2131232542;
	public static final int ic_mr_button_connecting_18_light = 2131232543;
	public static final int ic_mr_button_connecting_19_dark = 2131232544;
	public static final int ic_mr_button_connecting_19_light = 2131232545;
	public static final int ic_mr_button_connecting_20_dark = 2131232546;
	public static final int ic_mr_button_connecting_20_light = 2131232547;
	public static final int ic_mr_button_connecting_21_dark = 2131232548;
	public static final int ic_mr_button_connecting_21_light = 2131232549;
	public static final int ic_mr_button_connecting_22_dark = 2131232550;
	public static final int ic_mr_button_connecting_22_light = 2131232551;
	public static final int ic_mr_button_connecting_23_dark = 2131232552;
	public static final int ic_mr_button_connecting_23_light = 2131232553;
	public static final int ic_mr_button_connecting_24_dark = 2131232554;
	public static final int ic_mr_button_connecting_24_light = 2131232555;
	public static final int ic_mr_button_connecting_25_dark = 2131232556;
	public static final int ic_mr_button_connecting_25_light = 2131232557;
	public static final int ic_mr_button_connecting_26_dark = 2131232558;
	public static final int ic_mr_button_connecting_26_light = 2131232559;
	public static final int ic_mr_button_connecting_27_dark = 2131232560;
	public static final int ic_mr_button_connecting_27_light = 2131232561;
	public static final int ic_mr_button_connecting_28_dark = 2131232562;
	public static final int ic_mr_button_connecting_28_light = 2131232563;
	public static final int ic_mr_button_connecting_29_dark = 2131232564;
	public static final int ic_mr_button_connecting_29_light = 2131232565;
	public static final int ic_mr_button_connecting_30_dark = 2131232566;
	public static final int ic_mr_button_connecting_30_light = 2131232567;
	/**
	 * The disabled and disconnected pairs go on from 2131232568 with no gap, right after the last
	 * connecting frame.
	 */
	public static final int ic_mr_button_disabled_dark = 2131232568;
	public static final int ic_mr_button_disabled_light = 2131232569;
	public static final int ic_mr_button_disconnected_dark = 2131232570;
	public static final int ic_mr_button_disconnected_light = 2131232571;
	/**
	 * This is the only field in the ic_mr_button group without a dark or light form. It is
	 * followed by a gap up to 2131232614.
	 */
	public static final int ic_mr_button_grey = 2131232572;
	/**
	 * In this group a dark value does not always sit next to its light partner. Names are in
	 * alphabetical order, so the speaker pair is split: speaker_dark is 2131232614 and
	 * speaker_light is 2131232617, with the two speaker_group values between them. The tv pair,
	 * 2131232618 and 2131232619, is adjacent.
	 */
	public static final int ic_vol_type_speaker_dark = 2131232614;
	public static final int ic_vol_type_speaker_group_dark = 2131232615;
	public static final int ic_vol_type_speaker_group_light = 2131232616;
	public static final int ic_vol_type_speaker_light = 2131232617;
	public static final int ic_vol_type_tv_dark = 2131232618;
	public static final int ic_vol_type_tv_light = 2131232619;
	/**
	 * The mr_ fields cover 2131232660 to 2131232679 with no gaps. This includes the two values
	 * assigned in the static block, which fill 2131232670 and 2131232671 between the dialog
	 * background pair and the media pause pair.
	 */
	public static final int mr_button_connected_dark = 2131232660;
	public static final int mr_button_connected_light = 2131232661;
	public static final int mr_button_connecting_dark = 2131232662;
	public static final int mr_button_connecting_light = 2131232663;
	public static final int mr_button_dark = 2131232664;
	public static final int mr_button_light = 2131232665;
	public static final int mr_dialog_close_dark = 2131232666;
	public static final int mr_dialog_close_light = 2131232667;
	public static final int mr_dialog_material_background_dark = 2131232668;
	public static final int mr_dialog_material_background_light = 2131232669;
	/**
	 * This is a blank final, so it is not a constant variable. Its value, 2131232670, is set once
	 * in the static block and read from this class at run time. It cannot serve as a switch case
	 * label or an annotation value, and the first read of it from another class initializes this
	 * class.
	 */
	public static final int mr_group_collapse;
	/**
	 * This is also a blank final, set to 2131232671 in the static block, one above
	 * mr_group_collapse. The same limits apply: no case labels, and the value is read at run time
	 * rather than copied into callers.
	 */
	public static final int mr_group_expand;
	/**
	 * Values pick up at 2131232672, directly after the two static-block values. Each dark field is
	 * one below its light partner, up to 2131232679.
	 */
	public static final int mr_media_pause_dark = 2131232672;
	public static final int mr_media_pause_light = 2131232673;
	public static final int mr_media_play_dark = 2131232674;
	public static final int mr_media_play_light = 2131232675;
	public static final int mr_media_stop_dark = 2131232676;
	public static final int mr_media_stop_light = 2131232677;
	public static final int mr_vol_type_audiotrack_dark = 2131232678;
	public static final int mr_vol_type_audiotrack_light = 2131232679;
	/**
	 * Twelve consecutive values, 2131232692 to 2131232703. The 12 values from 2131232680 to
	 * 2131232691 above them are not declared here.
	 */
	public static final int notification_action_background = 2131232692;
	public static final int notification_bg = 2131232693;
	public static final int notification_bg_low = 2131232694;
	public static final int notification_bg_low_normal = 2131232695;
	public static final int notification_bg_low_pressed = 2131232696;
	public static final int notification_bg_normal = 2131232697;
	public static final int notification_bg_normal_pressed = 2131232698;
	public static final int notification_icon_background = 2131232699;
	public static final int notification_template_icon_bg = 2131232700;
	public static final int notification_template_icon_low_bg = 2131232701;
	public static final int notification_tile_bg = 2131232702;
	public static final int notify_panel_notification_icon_bg = 2131232703;
	/**
	 * The last pair, 2131232834 and 2131232835, is the highest value in the class. The 130 values
	 * from 2131232704 up to 2131232833 are not declared here.
	 */
	public static final int tooltip_frame_dark = 2131232834;
	public static final int tooltip_frame_light = 2131232835;

	static {
		// Java requires each blank final field to be assigned exactly once before this initializer
		// ends. Dropping either line, or assigning a field twice, is a compile error. Because
		// these two are read at run time, other classes see a changed value here without being
		// recompiled. For the initialized fields, constant inlining means callers must be
		// recompiled to see a change.
		mr_group_collapse = 2131232670;
		mr_group_expand = 2131232671;
	}
}
