package com.yandex.mapkit;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int font = 2130969053;
        public static final int fontProviderAuthority = 2130969055;
        public static final int fontProviderCerts = 2130969056;
        public static final int fontProviderFetchStrategy = 2130969057;
        public static final int fontProviderFetchTimeout = 2130969058;
        public static final int fontProviderPackage = 2130969059;
        public static final int fontProviderQuery = 2130969060;
        public static final int fontStyle = 2130969062;
        public static final int fontWeight = 2130969064;
        public static final int movable = 2130969366;
        public static final int noninteractive = 2130969377;
        public static final int renderDebug = 2130969440;
        public static final int vulkanEnabled = 2130969674;
    }
    public static final class bool {
        private bool() {}
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {
        private color() {}
        public static final int notification_action_color_filter = 2131099946;
        public static final int notification_icon_bg_color = 2131099947;
        public static final int ripple_material_light = 2131099961;
        public static final int secondary_text_default_material_light = 2131099963;
    }
    public static final class dimen {
        private dimen() {}
        public static final int compat_button_inset_horizontal_material = 2131165301;
        public static final int compat_button_inset_vertical_material = 2131165302;
        public static final int compat_button_padding_horizontal_material = 2131165303;
        public static final int compat_button_padding_vertical_material = 2131165304;
        public static final int compat_control_corner_material = 2131165305;
        public static final int notification_action_icon_size = 2131165626;
        public static final int notification_action_text_size = 2131165627;
        public static final int notification_big_circle_margin = 2131165628;
        public static final int notification_content_margin_start = 2131165629;
        public static final int notification_large_icon_height = 2131165630;
        public static final int notification_large_icon_width = 2131165631;
        public static final int notification_main_column_padding_top = 2131165632;
        public static final int notification_media_narrow_margin = 2131165633;
        public static final int notification_right_icon_size = 2131165634;
        public static final int notification_right_side_padding_top = 2131165635;
        public static final int notification_small_icon_background_padding = 2131165636;
        public static final int notification_small_icon_size_as_large = 2131165637;
        public static final int notification_subtext_size = 2131165638;
        public static final int notification_top_pad = 2131165639;
        public static final int notification_top_pad_large_text = 2131165640;
    }
    public static final class drawable {
        private drawable() {}
        public static final int notification_action_background = 2131231415;
        public static final int notification_bg = 2131231416;
        public static final int notification_bg_low = 2131231417;
        public static final int notification_bg_low_normal = 2131231418;
        public static final int notification_bg_low_pressed = 2131231419;
        public static final int notification_bg_normal = 2131231420;
        public static final int notification_bg_normal_pressed = 2131231421;
        public static final int notification_icon_background = 2131231422;
        public static final int notification_template_icon_bg = 2131231423;
        public static final int notification_template_icon_low_bg = 2131231424;
        public static final int notification_tile_bg = 2131231425;
        public static final int notify_panel_notification_icon_bg = 2131231426;
        public static final int yandex_logo_en = 2131231458;
        public static final int yandex_logo_en_white = 2131231459;
        public static final int yandex_logo_ru = 2131231460;
        public static final int yandex_logo_ru_white = 2131231461;
    }
    public static final class id {
        private id() {}
        public static final int action_container = 2131361920;
        public static final int action_divider = 2131361923;
        public static final int action_image = 2131361925;
        public static final int action_text = 2131361935;
        public static final int actions = 2131361936;
        public static final int async = 2131361962;
        public static final int blocking = 2131361977;
        public static final int chronometer = 2131362062;
        public static final int forever = 2131362201;
        public static final int icon = 2131362236;
        public static final int icon_group = 2131362238;
        public static final int info = 2131362280;
        public static final int italic = 2131362289;
        public static final int line1 = 2131362330;
        public static final int line3 = 2131362331;
        public static final int normal = 2131362454;
        public static final int notification_background = 2131362455;
        public static final int notification_main_column = 2131362456;
        public static final int notification_main_column_container = 2131362457;
        public static final int right_icon = 2131362532;
        public static final int right_side = 2131362533;
        public static final int tag_transition_group = 2131362632;
        public static final int text = 2131362644;
        public static final int text2 = 2131362646;
        public static final int time = 2131362701;
        public static final int title = 2131362702;
    }
    public static final class integer {
        private integer() {}
        public static final int status_bar_notification_info_maxnum = 2131427362;
    }
    public static final class layout {
        private layout() {}
        public static final int notification_action = 2131558596;
        public static final int notification_action_tombstone = 2131558597;
        public static final int notification_template_custom_big = 2131558604;
        public static final int notification_template_icon_group = 2131558605;
        public static final int notification_template_part_chronometer = 2131558609;
        public static final int notification_template_part_time = 2131558610;
    }
    public static final class string {
        private string() {}
        public static final int status_bar_notification_info_overflow = 2131821009;
    }
    public static final class style {
        private style() {}
        public static final int TextAppearance_Compat_Notification = 2131886489;
        public static final int TextAppearance_Compat_Notification_Info = 2131886490;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886492;
        public static final int TextAppearance_Compat_Notification_Time = 2131886495;
        public static final int TextAppearance_Compat_Notification_Title = 2131886497;
        public static final int Widget_Compat_NotificationActionContainer = 2131886735;
        public static final int Widget_Compat_NotificationActionText = 2131886736;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] FontFamily = {2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969053, 2130969062, 2130969063, 2130969064, 2130969654};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int PlatformView_movable = 0;
        public static final int PlatformView_noninteractive = 1;
        public static final int PlatformView_renderDebug = 2;
        public static final int PlatformView_vulkanEnabled = 3;
        public static final int[] PlatformView = {2130969366, 2130969377, 2130969440, 2130969674};
    }
}
