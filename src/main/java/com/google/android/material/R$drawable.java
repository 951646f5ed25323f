/*
 * Holds integer constants that code passes wherever a drawable resource identifier is expected,
 * one public static final int per name, with no methods and no state beyond these values. Field
 * names run in alphabetical order, and their values rise strictly in that same order, so sorting
 * by name and sorting by value give the same sequence. Every field is a compile-time constant, so
 * Java copies each value into the classes that read it. A caller compiled against earlier values
 * keeps using them until it is recompiled as well.
 */
package com.google.android.material;

/**
 * Declared final, so it cannot be subclassed. With no explicit constructor, Java still supplies a
 * public no-argument one, but every member is static, so no instance is needed to read any value.
 */
public final class R$drawable {
    /**
     * Smallest value in the class, 2131230841. Each later field holds a larger value and no two
     * are equal, so any set of these constants can serve as case labels in one switch without a
     * duplicate-label error.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230841;
    public static final int abc_action_bar_item_background_material = 2131230842;
    public static final int abc_btn_borderless_material = 2131230843;
    public static final int abc_btn_check_material = 2131230844;
    public static final int abc_btn_check_material_anim = 2131230845;
    /**
     * The name suffixes 000 and 015 do not carry over into the values. This field holds 2131230846
     * and the next holds 2131230847, one apart, so the digits inside a name say nothing about how
     * far apart the values are.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230846;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230847;
    public static final int abc_btn_colored_material = 2131230848;
    public static final int abc_btn_default_mtrl_shape = 2131230849;
    public static final int abc_btn_radio_material = 2131230850;
    public static final int abc_btn_radio_material_anim = 2131230851;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230852;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230853;
    /**
     * The same holds here: suffixes 00001 and 00012 map to 2131230854 and 2131230855, which are
     * adjacent values, not eleven apart.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230854;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230855;
    public static final int abc_cab_background_internal_bg = 2131230856;
    public static final int abc_cab_background_top_material = 2131230857;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230858;
    public static final int abc_control_background_material = 2131230859;
    public static final int abc_dialog_material_background = 2131230860;
    public static final int abc_edit_text_material = 2131230861;
    public static final int abc_ic_ab_back_material = 2131230862;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230863;
    public static final int abc_ic_clear_material = 2131230864;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230865;
    public static final int abc_ic_go_search_api_material = 2131230866;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230867;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230868;
    public static final int abc_ic_menu_overflow_material = 2131230869;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230870;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230871;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230872;
    public static final int abc_ic_search_api_material = 2131230873;
    public static final int abc_ic_voice_search_api_material = 2131230874;
    public static final int abc_item_background_holo_dark = 2131230875;
    public static final int abc_item_background_holo_light = 2131230876;
    public static final int abc_list_divider_material = 2131230877;
    public static final int abc_list_divider_mtrl_alpha = 2131230878;
    public static final int abc_list_focused_holo = 2131230879;
    public static final int abc_list_longpressed_holo = 2131230880;
    public static final int abc_list_pressed_holo_dark = 2131230881;
    public static final int abc_list_pressed_holo_light = 2131230882;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230883;
    public static final int abc_list_selector_background_transition_holo_light = 2131230884;
    public static final int abc_list_selector_disabled_holo_dark = 2131230885;
    public static final int abc_list_selector_disabled_holo_light = 2131230886;
    public static final int abc_list_selector_holo_dark = 2131230887;
    public static final int abc_list_selector_holo_light = 2131230888;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230889;
    public static final int abc_popup_background_mtrl_mult = 2131230890;
    public static final int abc_ratingbar_indicator_material = 2131230891;
    public static final int abc_ratingbar_material = 2131230892;
    public static final int abc_ratingbar_small_material = 2131230893;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230894;
    /**
     * Suffixes 000 and 005 again map to adjacent values, 2131230895 and 2131230896.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230895;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230896;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230897;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230898;
    public static final int abc_seekbar_thumb_material = 2131230899;
    public static final int abc_seekbar_tick_mark_material = 2131230900;
    public static final int abc_seekbar_track_material = 2131230901;
    public static final int abc_spinner_mtrl_am_alpha = 2131230902;
    public static final int abc_spinner_textfield_background_material = 2131230903;
    public static final int abc_star_black_48dp = 2131230904;
    public static final int abc_star_half_black_48dp = 2131230905;
    public static final int abc_switch_thumb_material = 2131230906;
    public static final int abc_switch_track_mtrl_alpha = 2131230907;
    public static final int abc_tab_indicator_material = 2131230908;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230909;
    public static final int abc_text_cursor_material = 2131230910;
    public static final int abc_text_select_handle_left_mtrl = 2131230911;
    public static final int abc_text_select_handle_middle_mtrl = 2131230912;
    public static final int abc_text_select_handle_right_mtrl = 2131230913;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230914;
    public static final int abc_textfield_default_mtrl_alpha = 2131230915;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230916;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230917;
    public static final int abc_textfield_search_material = 2131230918;
    /**
     * Ends the first unbroken run, which covers 79 fields from 2131230841 to 2131230919 with each
     * value one above the last. The next field jumps to 2131230948, leaving 28 integers between
     * with no name in this class. Code that steps from one constant to the next by adding one is
     * only correct inside such a run.
     */
    public static final int abc_vector_test = 2131230919;
    /**
     * Starts a run of two, 2131230948 and 2131230949. The field after it jumps again, to
     * 2131230961.
     */
    public static final int avd_hide_password = 2131230948;
    public static final int avd_show_password = 2131230949;
    /**
     * Eight fields with consecutive values, from 2131230961 to 2131230968.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230961;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230962;
    public static final int btn_checkbox_unchecked_mtrl = 2131230963;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230964;
    public static final int btn_radio_off_mtrl = 2131230965;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230966;
    public static final int btn_radio_on_mtrl = 2131230967;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230968;
    /**
     * Jumps from 2131230968 to 2131231271, so 302 integers lie between the previous field and this
     * one. The five fields that follow hold 2131231271 through 2131231275 in order.
     */
    public static final int design_fab_background = 2131231271;
    public static final int design_ic_visibility = 2131231272;
    public static final int design_ic_visibility_off = 2131231273;
    public static final int design_password_eye = 2131231274;
    public static final int design_snackbar_background = 2131231275;
    /**
     * Neighbouring names here are not neighbouring values. The values go 2131231358, 2131231379,
     * 2131231380 and 2131231449, so only the middle two are adjacent.
     */
    public static final int ic_arrow_back_black_24 = 2131231358;
    public static final int ic_clear_black_24 = 2131231379;
    public static final int ic_clock_black_24dp = 2131231380;
    public static final int ic_keyboard_black_24dp = 2131231449;
    /**
     * A run of three, 2131231462 to 2131231464. The next field jumps to 2131231640, which starts a
     * run of four ending at 2131231643.
     */
    public static final int ic_m3_chip_check = 2131231462;
    public static final int ic_m3_chip_checked_circle = 2131231463;
    public static final int ic_m3_chip_close = 2131231464;
    public static final int ic_mtrl_checked_circle = 2131231640;
    public static final int ic_mtrl_chip_checked_black = 2131231641;
    public static final int ic_mtrl_chip_checked_circle = 2131231642;
    public static final int ic_mtrl_chip_close_circle = 2131231643;
    /**
     * Stands alone at 2131231676, with no field holding the value just below or just above it.
     */
    public static final int ic_search_black_24 = 2131231676;
    /**
     * Run of eleven fields, 2131231770 through 2131231780, one apart each.
     */
    public static final int m3_appbar_background = 2131231770;
    public static final int m3_avd_hide_password = 2131231771;
    public static final int m3_avd_show_password = 2131231772;
    public static final int m3_password_eye = 2131231773;
    public static final int m3_popupmenu_background_overlay = 2131231774;
    public static final int m3_radiobutton_ripple = 2131231775;
    public static final int m3_selection_control_ripple = 2131231776;
    public static final int m3_tabs_background = 2131231777;
    public static final int m3_tabs_line_indicator = 2131231778;
    public static final int m3_tabs_rounded_line_indicator = 2131231779;
    public static final int m3_tabs_transparent_background = 2131231780;
    /**
     * Run of ten fields, 2131231816 through 2131231825, followed by a jump to 2131231854.
     */
    public static final int material_cursor_drawable = 2131231816;
    public static final int material_ic_calendar_black_24dp = 2131231817;
    public static final int material_ic_clear_black_24dp = 2131231818;
    public static final int material_ic_edit_black_24dp = 2131231819;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231820;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231821;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231822;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231823;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231824;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231825;
    /**
     * The longest run after the first: 37 fields holding every integer from 2131231854 to
     * 2131231890. A range check such as value >= this and value <= the run's last field matches
     * exactly these 37 names, and no others in the class.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231854;
    public static final int mtrl_checkbox_button = 2131231855;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231856;
    public static final int mtrl_checkbox_button_icon = 2131231857;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231858;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231859;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231860;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231861;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231862;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231863;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231864;
    public static final int mtrl_dialog_background = 2131231865;
    public static final int mtrl_dropdown_arrow = 2131231866;
    public static final int mtrl_ic_arrow_drop_down = 2131231867;
    public static final int mtrl_ic_arrow_drop_up = 2131231868;
    public static final int mtrl_ic_cancel = 2131231869;
    public static final int mtrl_ic_check_mark = 2131231870;
    public static final int mtrl_ic_checkbox_checked = 2131231871;
    public static final int mtrl_ic_checkbox_unchecked = 2131231872;
    public static final int mtrl_ic_error = 2131231873;
    public static final int mtrl_ic_indeterminate = 2131231874;
    public static final int mtrl_navigation_bar_item_background = 2131231875;
    public static final int mtrl_popupmenu_background = 2131231876;
    public static final int mtrl_popupmenu_background_overlay = 2131231877;
    public static final int mtrl_switch_thumb = 2131231878;
    public static final int mtrl_switch_thumb_checked = 2131231879;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231880;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231881;
    public static final int mtrl_switch_thumb_pressed = 2131231882;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231883;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231884;
    public static final int mtrl_switch_thumb_unchecked = 2131231885;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231886;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231887;
    public static final int mtrl_switch_track = 2131231888;
    public static final int mtrl_switch_track_decoration = 2131231889;
    public static final int mtrl_tabs_default_indicator = 2131231890;
    /**
     * Single value 2131231894, set apart from both the run before it and the run after it.
     */
    public static final int navigation_empty_icon = 2131231894;
    /**
     * Run of eight fields, 2131231902 through 2131231909. The next field skips two integers and
     * resumes at 2131231912.
     */
    public static final int notification_action_background = 2131231902;
    public static final int notification_bg = 2131231903;
    public static final int notification_bg_low = 2131231904;
    public static final int notification_bg_low_normal = 2131231905;
    public static final int notification_bg_low_pressed = 2131231906;
    public static final int notification_bg_normal = 2131231907;
    public static final int notification_bg_normal_pressed = 2131231908;
    public static final int notification_icon_background = 2131231909;
    /**
     * Run of four fields, 2131231912 through 2131231915, which ends before the jump to 2131231993.
     */
    public static final int notification_template_icon_bg = 2131231912;
    public static final int notification_template_icon_low_bg = 2131231913;
    public static final int notification_tile_bg = 2131231914;
    public static final int notify_panel_notification_icon_bg = 2131231915;
    /**
     * Holds 2131231993. The next field skips one integer and holds 2131231995.
     */
    public static final int test_level_drawable = 2131231993;
    public static final int tooltip_frame_dark = 2131231995;
    /**
     * Largest value, 2131231996. The class spans 1156 integers, from 2131230841 to here, but names
     * only 180 of them. Code that needs every constant must read the fields themselves rather than
     * loop over that numeric range.
     */
    public static final int tooltip_frame_light = 2131231996;
}
