/*
 * Maps named dimension entries to fixed int identifiers so other code can refer to a dimension by
 * a symbolic name instead of a raw number. The class holds only public static final int fields:
 * most are set inline, and the rest are blank finals filled in by the static block at the end.
 * Inline-set fields are compile-time constants that the Java compiler copies into every class that
 * reads them. Static-block fields are read from this class at run time, after its one-time
 * initialization. There are no methods, no instance state and no required call order.
 */
package app.resources;

/**
 * Every value here starts with 0x7f07, and the values rise in declaration order with no repeats.
 * Inline-set and static-block-set fields interleave in one sequence. A new entry must not reuse a
 * value already taken, or two names would resolve to the same identifier.
 */
public final class DimensionIds {
    /**
     * This is the lowest value in the class, 0x7f07000d. Each following inline entry is one more
     * until a gap is reached, so the next field is 0x7f07000e.
     */
    public static final int abc_action_bar_content_inset_material
            = 0x7f07000d;
    public static final int abc_action_bar_content_inset_with_nav
            = 0x7f07000e;
    public static final int abc_action_bar_default_height_material
            = 0x7f07000f;
    public static final int abc_action_bar_default_padding_end_material
            = 0x7f070010;
    public static final int abc_action_bar_default_padding_start_material
            = 0x7f070011;
    public static final int abc_action_bar_elevation_material
            = 0x7f070012;
    public static final int abc_action_bar_icon_vertical_padding_material
            = 0x7f070013;
    public static final int abc_action_bar_overflow_padding_end_material
            = 0x7f070014;
    public static final int abc_action_bar_overflow_padding_start_material
            = 0x7f070015;
    /**
     * This field is a blank final, so it takes its value, 0x7f070016, in the static block rather
     * than here. Without an inline constant expression it is not a constant variable. It therefore
     * cannot be a switch case label, and readers fetch it from this class at run time. The Java
     * compiler requires exactly one assignment on every path of the static initializer. Deleting
     * or duplicating its line in the block stops compilation.
     */
    public static final int abc_action_bar_stacked_max_height;
    /**
     * This field also takes its value in the static block, 0x7f070017. That is one above the
     * previous field and one below 0x7f070018 on the next line, so the sequence stays unbroken.
     */
    public static final int abc_action_bar_stacked_tab_max_width;
    public static final int abc_action_bar_subtitle_bottom_margin_material
            = 0x7f070018;
    public static final int abc_action_bar_subtitle_top_margin_material
            = 0x7f070019;
    public static final int abc_action_button_min_height_material
            = 0x7f07001a;
    public static final int abc_action_button_min_width_material
            = 0x7f07001b;
    public static final int abc_action_button_min_width_overflow_material
            = 0x7f07001c;
    public static final int abc_alert_dialog_button_bar_height
            = 0x7f07001d;
    public static final int abc_alert_dialog_button_dimen
            = 0x7f07001e;
    public static final int abc_button_inset_horizontal_material
            = 0x7f07001f;
    public static final int abc_button_inset_vertical_material
            = 0x7f070020;
    public static final int abc_button_padding_horizontal_material
            = 0x7f070021;
    public static final int abc_button_padding_vertical_material
            = 0x7f070022;
    /**
     * This pair gets 0x7f070023 and 0x7f070024 in the static block, which fills the slot between
     * 0x7f070022 above and 0x7f070025 below. Any code that needs a constant expression, such as an
     * annotation value or a case label, cannot use these two names.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material
            = 0x7f070025;
    public static final int abc_control_inset_material
            = 0x7f070026;
    public static final int abc_control_padding_material
            = 0x7f070027;
    public static final int abc_dialog_corner_radius_material
            = 0x7f070028;
    public static final int abc_dialog_fixed_height_major
            = 0x7f070029;
    public static final int abc_dialog_fixed_height_minor
            = 0x7f07002a;
    public static final int abc_dialog_fixed_width_major
            = 0x7f07002b;
    public static final int abc_dialog_fixed_width_minor
            = 0x7f07002c;
    public static final int abc_dialog_list_padding_bottom_no_buttons
            = 0x7f07002d;
    public static final int abc_dialog_list_padding_top_no_title
            = 0x7f07002e;
    public static final int abc_dialog_min_width_major
            = 0x7f07002f;
    public static final int abc_dialog_min_width_minor
            = 0x7f070030;
    public static final int abc_dialog_padding_material
            = 0x7f070031;
    public static final int abc_dialog_padding_top_material
            = 0x7f070032;
    public static final int abc_dialog_title_divider_material
            = 0x7f070033;
    public static final int abc_disabled_alpha_material_dark
            = 0x7f070034;
    public static final int abc_disabled_alpha_material_light
            = 0x7f070035;
    /**
     * Like the pair above, these two are assigned in the static block, as 0x7f070036 and
     * 0x7f070037. The inline field below then continues at 0x7f070038.
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right
            = 0x7f070038;
    public static final int abc_edit_text_inset_bottom_material
            = 0x7f070039;
    public static final int abc_edit_text_inset_horizontal_material
            = 0x7f07003a;
    public static final int abc_edit_text_inset_top_material
            = 0x7f07003b;
    public static final int abc_floating_window_z
            = 0x7f07003c;
    public static final int abc_list_item_height_large_material
            = 0x7f07003d;
    public static final int abc_list_item_height_material
            = 0x7f07003e;
    public static final int abc_list_item_height_small_material
            = 0x7f07003f;
    public static final int abc_list_item_padding_horizontal_material
            = 0x7f070040;
    public static final int abc_panel_menu_list_width
            = 0x7f070041;
    public static final int abc_progress_bar_height_material
            = 0x7f070042;
    /**
     * These are blank finals set to 0x7f070043 and 0x7f070044 in the static block. They close the
     * slot between 0x7f070042 above and 0x7f070045 below.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material
            = 0x7f070045;
    public static final int abc_seekbar_track_progress_height_material
            = 0x7f070046;
    public static final int abc_select_dialog_padding_start_material
            = 0x7f070047;
    public static final int abc_switch_padding
            = 0x7f070048;
    public static final int abc_text_size_body_1_material
            = 0x7f070049;
    public static final int abc_text_size_body_2_material
            = 0x7f07004a;
    public static final int abc_text_size_button_material
            = 0x7f07004b;
    public static final int abc_text_size_caption_material
            = 0x7f07004c;
    public static final int abc_text_size_display_1_material
            = 0x7f07004d;
    public static final int abc_text_size_display_2_material
            = 0x7f07004e;
    public static final int abc_text_size_display_3_material
            = 0x7f07004f;
    public static final int abc_text_size_display_4_material
            = 0x7f070050;
    public static final int abc_text_size_headline_material
            = 0x7f070051;
    public static final int abc_text_size_large_material
            = 0x7f070052;
    public static final int abc_text_size_medium_material
            = 0x7f070053;
    public static final int abc_text_size_menu_header_material
            = 0x7f070054;
    public static final int abc_text_size_menu_material
            = 0x7f070055;
    public static final int abc_text_size_small_material
            = 0x7f070056;
    public static final int abc_text_size_subhead_material
            = 0x7f070057;
    public static final int abc_text_size_subtitle_material_toolbar
            = 0x7f070058;
    public static final int abc_text_size_title_material
            = 0x7f070059;
    public static final int abc_text_size_title_material_toolbar
            = 0x7f07005a;
    /**
     * The sequence jumps here from 0x7f07005a to 0x7f070065. The ten values 0x7f07005b through
     * 0x7f070064 have no name in this class. Because of such gaps, an identifier cannot be derived
     * by adding an offset to a neighbouring field.
     */
    public static final int compat_button_inset_horizontal_material
            = 0x7f070065;
    public static final int compat_button_inset_vertical_material
            = 0x7f070066;
    public static final int compat_button_padding_horizontal_material
            = 0x7f070067;
    public static final int compat_button_padding_vertical_material
            = 0x7f070068;
    public static final int compat_control_corner_material
            = 0x7f070069;
    public static final int compat_notification_large_icon_max_height
            = 0x7f07006a;
    public static final int compat_notification_large_icon_max_width
            = 0x7f07006b;
    /**
     * This is another gap: the values 0x7f07006c through 0x7f07009a have no field here, so this
     * entry resumes at 0x7f07009b.
     */
    public static final int disabled_alpha_material_dark
            = 0x7f07009b;
    public static final int disabled_alpha_material_light
            = 0x7f07009c;
    /**
     * Three values from 0x7f07009d through 0x7f07009f are skipped before this entry at 0x7f0700a0.
     */
    public static final int highlight_alpha_material_colored
            = 0x7f0700a0;
    public static final int highlight_alpha_material_dark
            = 0x7f0700a1;
    public static final int highlight_alpha_material_light
            = 0x7f0700a2;
    public static final int hint_alpha_material_dark
            = 0x7f0700a3;
    public static final int hint_alpha_material_light
            = 0x7f0700a4;
    public static final int hint_pressed_alpha_material_dark
            = 0x7f0700a5;
    public static final int hint_pressed_alpha_material_light
            = 0x7f0700a6;
    /**
     * The sequence jumps from 0x7f0700a6 to 0x7f070141. The run that follows then counts up by one
     * through 0x7f07014f.
     */
    public static final int notification_action_icon_size
            = 0x7f070141;
    public static final int notification_action_text_size
            = 0x7f070142;
    public static final int notification_big_circle_margin
            = 0x7f070143;
    public static final int notification_content_margin_start
            = 0x7f070144;
    public static final int notification_large_icon_height
            = 0x7f070145;
    public static final int notification_large_icon_width
            = 0x7f070146;
    public static final int notification_main_column_padding_top
            = 0x7f070147;
    public static final int notification_media_narrow_margin
            = 0x7f070148;
    public static final int notification_right_icon_size
            = 0x7f070149;
    public static final int notification_right_side_padding_top
            = 0x7f07014a;
    public static final int notification_small_icon_background_padding
            = 0x7f07014b;
    public static final int notification_small_icon_size_as_large
            = 0x7f07014c;
    public static final int notification_subtext_size
            = 0x7f07014d;
    public static final int notification_top_pad
            = 0x7f07014e;
    public static final int notification_top_pad_large_text
            = 0x7f07014f;
    /**
     * Three values from 0x7f070150 through 0x7f070152 are skipped before this entry.
     */
    public static final int tooltip_corner_radius
            = 0x7f070153;
    public static final int tooltip_horizontal_padding
            = 0x7f070154;
    public static final int tooltip_margin
            = 0x7f070155;
    /**
     * These two are blank finals, set to 0x7f070156 and 0x7f070157 in the static block. The inline
     * entry on the next line continues at 0x7f070158.
     */
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding
            = 0x7f070158;
    /**
     * These are the last fields in the class and both are assigned in the static block, as
     * 0x7f070159 and 0x7f07015a. 0x7f07015a is the highest value in the class.
     */
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // The block runs once, when this class is first initialized, for example on the first read
        // of one of these blank finals from another class. Each statement assigns one of the
        // twelve blank finals above, and the values ascend in the same order as the fields are
        // declared.
        abc_action_bar_stacked_max_height = 0x7f070016;
        abc_action_bar_stacked_tab_max_width = 0x7f070017;
        abc_cascading_menus_min_smallest_width = 0x7f070023;
        abc_config_prefDialogWidth = 0x7f070024;
        abc_dropdownitem_icon_width = 0x7f070036;
        abc_dropdownitem_text_padding_left = 0x7f070037;
        abc_search_view_preferred_height = 0x7f070043;
        abc_search_view_preferred_width = 0x7f070044;
        tooltip_precise_anchor_extra_offset = 0x7f070156;
        tooltip_precise_anchor_threshold = 0x7f070157;
        tooltip_y_offset_non_touch = 0x7f070159;
        // This final assignment gives the highest value the class holds. A new entry after it
        // would take a value above 0x7f07015a to keep the ascending order.
        tooltip_y_offset_touch = 0x7f07015a;
    }
}
