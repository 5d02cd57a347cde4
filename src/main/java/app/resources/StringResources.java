/*
 * Holds integer identifiers for strings as public static final int fields, with no methods;
 * callers read a field by name to get its number. Values rise strictly in declaration order
 * without repeats, with four blank finals set in the static block at the end.
 */
package app.resources;

public final class StringResources {
	/**
	 * A run of 39 values with no gaps, from 2131755010 here to 2131755048 at
	 * abc_toolbar_collapse_description, each one more than the field above.
	 */
	public static final int abc_action_bar_home_description = 2131755010;
	public static final int abc_action_bar_up_description = 2131755011;
	public static final int abc_action_menu_overflow_description = 2131755012;
	public static final int abc_action_mode_done = 2131755013;
	public static final int abc_activity_chooser_view_see_all = 2131755014;
	public static final int abc_activitychooserview_choose_application = 2131755015;
	public static final int abc_capital_off = 2131755016;
	public static final int abc_capital_on = 2131755017;
	public static final int abc_font_family_body_1_material = 2131755018;
	public static final int abc_font_family_body_2_material = 2131755019;
	public static final int abc_font_family_button_material = 2131755020;
	public static final int abc_font_family_caption_material = 2131755021;
	public static final int abc_font_family_display_1_material = 2131755022;
	public static final int abc_font_family_display_2_material = 2131755023;
	public static final int abc_font_family_display_3_material = 2131755024;
	public static final int abc_font_family_display_4_material = 2131755025;
	public static final int abc_font_family_headline_material = 2131755026;
	public static final int abc_font_family_menu_material = 2131755027;
	public static final int abc_font_family_subhead_material = 2131755028;
	public static final int abc_font_family_title_material = 2131755029;
	public static final int abc_menu_alt_shortcut_label = 2131755030;
	public static final int abc_menu_ctrl_shortcut_label = 2131755031;
	public static final int abc_menu_delete_shortcut_label = 2131755032;
	public static final int abc_menu_enter_shortcut_label = 2131755033;
	public static final int abc_menu_function_shortcut_label = 2131755034;
	public static final int abc_menu_meta_shortcut_label = 2131755035;
	public static final int abc_menu_shift_shortcut_label = 2131755036;
	public static final int abc_menu_space_shortcut_label = 2131755037;
	public static final int abc_menu_sym_shortcut_label = 2131755038;
	public static final int abc_prepend_shortcut_label = 2131755039;
	public static final int abc_search_hint = 2131755040;
	public static final int abc_searchview_description_clear = 2131755041;
	public static final int abc_searchview_description_query = 2131755042;
	public static final int abc_searchview_description_search = 2131755043;
	public static final int abc_searchview_description_submit = 2131755044;
	public static final int abc_searchview_description_voice = 2131755045;
	public static final int abc_shareactionprovider_share_with = 2131755046;
	public static final int abc_shareactionprovider_share_with_application = 2131755047;
	public static final int abc_toolbar_collapse_description = 2131755048;
	/**
	 * Values jump from 2131755048 to 2131755313, so the numbers between them do not appear in this
	 * class.
	 */
	public static final int mr_button_content_description = 2131755313;
	public static final int mr_cast_button_connected = 2131755314;
	public static final int mr_cast_button_connecting = 2131755315;
	public static final int mr_cast_button_disconnected = 2131755316;
	public static final int mr_cast_dialog_title_view_placeholder = 2131755317;
	public static final int mr_chooser_searching = 2131755318;
	public static final int mr_chooser_title = 2131755319;
	public static final int mr_controller_album_art = 2131755320;
	public static final int mr_controller_casting_screen = 2131755321;
	public static final int mr_controller_close_description = 2131755322;
	/**
	 * This is a blank final set to 2131755323 in the static block. It sits between
	 * mr_controller_close_description (2131755322) and mr_controller_disconnect (2131755324),
	 * keeps no place as a compile-time constant, and cannot be used as a case label.
	 */
	public static final int mr_controller_collapse_group;
	public static final int mr_controller_disconnect = 2131755324;
	/**
	 * This is a blank final set to 2131755325, filling the slot between 2131755324 and 2131755326.
	 */
	public static final int mr_controller_expand_group;
	public static final int mr_controller_no_info_available = 2131755326;
	public static final int mr_controller_no_media_selected = 2131755327;
	public static final int mr_controller_pause = 2131755328;
	public static final int mr_controller_play = 2131755329;
	public static final int mr_controller_stop = 2131755330;
	public static final int mr_controller_stop_casting = 2131755331;
	public static final int mr_controller_volume_slider = 2131755332;
	public static final int mr_dialog_device_header = 2131755333;
	public static final int mr_dialog_route_header = 2131755334;
	/**
	 * These two blank finals take 2131755335 and 2131755336, one and two above
	 * mr_dialog_route_header.
	 */
	public static final int mr_system_route_name;
	public static final int mr_user_route_category_name;
	/**
	 * After 2131755336 the values jump to 2131755366, then skip two more to reach 2131755369.
	 */
	public static final int search_menu_title = 2131755366;
	public static final int status_bar_notification_info_overflow = 2131755369;

	static {
		// Each blank final must be assigned here exactly once or the class fails to compile. These
		// values are read at run time and are not inlined into callers.
		mr_controller_collapse_group = 2131755323;
		mr_controller_expand_group = 2131755325;
		mr_system_route_name = 2131755335;
		mr_user_route_category_name = 2131755336;
	}
}
