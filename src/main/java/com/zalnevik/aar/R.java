package com.zalnevik.aar;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 0x7F030000;
        public static int com_google_android_gms_fonts_certs_dev = 0x7F030001;
        public static int com_google_android_gms_fonts_certs_prod = 0x7F030002;
        public static int preloaded_fonts = 0x7F030003;

        private array() {}
    }

    public static final class color {
        public static int black = 0x7F060036;
        public static int black_alpha_20 = 0x7F060037;
        public static int black_alpha_30 = 0x7F060038;
        public static int black_alpha_5 = 0x7F060039;
        public static int black_alpha_50 = 0x7F06003A;
        public static int black_alpha_60 = 0x7F06003B;
        public static int black_alpha_80 = 0x7F06003C;
        public static int black_with_alpha = 0x7F06003D;
        public static int colorAccent = 0x7F060050;
        public static int colorAds = 0x7F060051;
        public static int colorBackground = 0x7F060052;
        public static int colorDisable = 0x7F060053;
        public static int colorGrayAds = 0x7F060054;
        public static int colorPrimary = 0x7F060055;
        public static int colorPrimaryDark = 0x7F060056;
        public static int colorWhite = 0x7F060057;
        public static int color_3346F1 = 0x7F060058;
        public static int color_9E9E9E = 0x7F060059;
        public static int color_FFA510 = 0x7F06005A;
        public static int color_bg_main = 0x7F06005B;
        public static int color_main = 0x7F06005C;
        public static int colorindicator = 0x7F06005D;
        public static int gntAdGreen = 0x7F060071;
        public static int gntBlack = 0x7F060072;
        public static int gntBlue = 0x7F060073;
        public static int gntGray = 0x7F060074;
        public static int gntGreen = 0x7F060075;
        public static int gntOutline = 0x7F060076;
        public static int gntRed = 0x7F060077;
        public static int gntTestBackgroundColor = 0x7F060078;
        public static int gntTestBackgroundColor2 = 0x7F060079;
        public static int gntWhite = 0x7F06007A;
        public static int lightTransparent = 0x7F060087;
        public static int purple_200 = 0x7F0600DA;
        public static int purple_500 = 0x7F0600DB;
        public static int purple_700 = 0x7F0600DC;
        public static int stockeCard = 0x7F0600E4;
        public static int teal_200 = 0x7F0600EB;
        public static int teal_700 = 0x7F0600EC;
        public static int textColor = 0x7F0600ED;
        public static int text_exit = 0x7F0600EE;
        public static int white = 0x7F060101;
        public static int whiteBlur = 0x7F060102;
        public static int yellow = 0x7F060103;

        private color() {}
    }

    public static final class dimen {
        public static int indicator_size = 0x7F070084;

        private dimen() {}
    }

    public static final class drawable {
        public static int ad_png = 0x7F08007F;
        public static int ads_icon = 0x7F080083;
        public static int ads_icon_rounded = 0x7F080084;
        public static int ads_progress_drawable = 0x7F080085;
        public static int adx_bg_native_home = 0x7F080086;
        public static int adx_bg_native_language = 0x7F080087;
        public static int adx_border_cta_native_language = 0x7F080088;
        public static int bg_ads_fallback_light = 0x7F0800BA;
        public static int bg_ads_icon_blue = 0x7F0800BB;
        public static int bg_ads_icon_green = 0x7F0800BC;
        public static int bg_ads_icon_light_blue = 0x7F0800BD;
        public static int bg_ads_icon_orange = 0x7F0800BE;
        public static int bg_ads_icon_red = 0x7F0800BF;
        public static int bg_ads_icon_transparent = 0x7F0800C0;
        public static int bg_ads_icon_yellow = 0x7F0800C1;
        public static int bg_ads_puzzle_icon = 0x7F0800C2;
        public static int bg_black_border = 0x7F0800C3;
        public static int bg_btn_bg002_01 = 0x7F0800C4;
        public static int bg_btn_bg002_02 = 0x7F0800C5;
        public static int bg_btn_bg005_01 = 0x7F0800C6;
        public static int bg_btn_bg005_02 = 0x7F0800C7;
        public static int bg_btn_bg005_03 = 0x7F0800C8;
        public static int bg_btn_green = 0x7F0800C9;
        public static int bg_btn_install = 0x7F0800CA;
        public static int bg_btn_merc_single_install_1 = 0x7F0800CB;
        public static int bg_btn_orange = 0x7F0800CC;
        public static int bg_button_app_transparent = 0x7F0800CD;
        public static int bg_capture_button = 0x7F0800CE;
        public static int bg_conner_home = 0x7F0800CF;
        public static int bg_custom_progressbar = 0x7F0800D0;
        public static int bg_debug_button = 0x7F0800D1;
        public static int bg_dialog_number_ads = 0x7F0800D2;
        public static int bg_dialog_round = 0x7F0800D3;
        public static int bg_duration = 0x7F0800D4;
        public static int bg_gradient = 0x7F0800D5;
        public static int bg_gradient_ads = 0x7F0800D6;
        public static int bg_gradient_darkgreen = 0x7F0800D7;
        public static int bg_gradient_get_started = 0x7F0800D8;
        public static int bg_gradient_green = 0x7F0800D9;
        public static int bg_green_border = 0x7F0800DA;
        public static int bg_icon_down = 0x7F0800DB;
        public static int bg_layout_ad_icon_merc_single_install_1 = 0x7F0800DC;
        public static int bg_layout_ad_info_merc_single_install_1 = 0x7F0800DD;
        public static int bg_layout_ad_info_puzzle = 0x7F0800DE;
        public static int bg_orange_border = 0x7F0800DF;
        public static int bg_progress_fill = 0x7F0800E0;
        public static int bg_progress_track = 0x7F0800E1;
        public static int bg_puzzle_button = 0x7F0800E2;
        public static int bg_puzzle_button_2 = 0x7F0800E3;
        public static int bg_tim_count_square = 0x7F0800E4;
        public static int bg_transparent_mrec = 0x7F0800E5;
        public static int bg_txt_time_count = 0x7F0800E6;
        public static int bg_yellow_gradient_transparent = 0x7F0800E7;
        public static int bike_stunt_splash = 0x7F0800E8;
        public static int border_active = 0x7F0800E9;
        public static int border_edittext = 0x7F0800EA;
        public static int border_fs_01 = 0x7F0800EB;
        public static int border_fs_02 = 0x7F0800EC;
        public static int border_fs_white = 0x7F0800ED;
        public static int border_overlay_bg002002_02 = 0x7F0800EE;
        public static int border_overlay_bg002_01 = 0x7F0800EF;
        public static int border_overlay_bg005_01 = 0x7F0800F0;
        public static int border_overlay_bg005_02 = 0x7F0800F1;
        public static int border_overlay_orange = 0x7F0800F2;
        public static int border_overlay_rounded_dark = 0x7F0800F3;
        public static int border_overlay_rounded_dark_blue = 0x7F0800F4;
        public static int border_overlay_rounded_light_blue = 0x7F0800F5;
        public static int btn_close_transparent = 0x7F0800FA;
        public static int btn_cta_blue = 0x7F0800FB;
        public static int btn_cta_blue_houseclean = 0x7F0800FC;
        public static int btn_cta_blue_rounded = 0x7F0800FD;
        public static int btn_cta_green = 0x7F0800FE;
        public static int btn_cta_light_blue = 0x7F0800FF;
        public static int btn_cta_light_blue_gradient = 0x7F080100;
        public static int btn_cta_light_green_gradient = 0x7F080101;
        public static int btn_cta_orange = 0x7F080102;
        public static int btn_cta_radient_blue_purple = 0x7F080103;
        public static int btn_cta_red = 0x7F080104;
        public static int btn_cta_rounded_light_blue = 0x7F080105;
        public static int btn_cta_white = 0x7F080106;
        public static int btn_cta_yellow_gradient_transparent = 0x7F080107;
        public static int btn_overlay_gradient_01 = 0x7F080108;
        public static int button_ok = 0x7F08010D;
        public static int ic_checked_new = 0x7F08012B;
        public static int ic_china = 0x7F08012C;
        public static int ic_croatia = 0x7F08012D;
        public static int ic_czech_republic = 0x7F08012E;
        public static int ic_done_language = 0x7F08012F;
        public static int ic_dutch = 0x7F080130;
        public static int ic_english = 0x7F080131;
        public static int ic_filipino = 0x7F080132;
        public static int ic_france = 0x7F080133;
        public static int ic_german = 0x7F080134;
        public static int ic_hindi = 0x7F080135;
        public static int ic_indonesian = 0x7F080136;
        public static int ic_italian = 0x7F080137;
        public static int ic_japanese = 0x7F080138;
        public static int ic_korean = 0x7F080139;
        public static int ic_launcher_background = 0x7F08013A;
        public static int ic_launcher_foreground = 0x7F08013B;
        public static int ic_malay = 0x7F08013C;
        public static int ic_permission = 0x7F080140;
        public static int ic_polish = 0x7F080141;
        public static int ic_portugal = 0x7F080142;
        public static int ic_russian = 0x7F080143;
        public static int ic_serbian = 0x7F080144;
        public static int ic_spanish = 0x7F080145;
        public static int ic_swedish = 0x7F080146;
        public static int ic_turkish = 0x7F080147;
        public static int ic_uncheck_new = 0x7F080148;
        public static int ic_vietnamese = 0x7F080149;
        public static int ic_view_select = 0x7F08014A;
        public static int ic_view_un_select = 0x7F08014B;
        public static int icon_ad = 0x7F08014C;
        public static int icon_ad_bg = 0x7F08014D;
        public static int icon_close = 0x7F08014E;
        public static int icon_close_no_circle = 0x7F08014F;
        public static int icon_delete = 0x7F080150;
        public static int icon_down = 0x7F080151;
        public static int icon_down_no_circle = 0x7F080152;
        public static int icon_help = 0x7F080153;
        public static int icon_info = 0x7F080154;
        public static int icon_save = 0x7F080155;
        public static int icon_skip = 0x7F080156;
        public static int icon_star = 0x7F080157;
        public static int icon_star_outline = 0x7F080158;
        public static int logo_bike_stunt = 0x7F08015B;
        public static int logo_houseclean_rm_bg = 0x7F08015C;
        public static int story_1_op_1 = 0x7F080207;
        public static int story_1_op_2 = 0x7F080208;
        public static int story_1_op_3 = 0x7F080209;

        private drawable() {}
    }

    public static final class font {
        public static int cucho = 0x7F090000;
        public static int cucho_bold = 0x7F090001;
        public static int cucho_ornament = 0x7F090002;
        public static int inter = 0x7F090003;
        public static int inter_bold = 0x7F090004;
        public static int inter_medium = 0x7F090005;
        public static int main_font = 0x7F090006;
        public static int saira_condensed_black = 0x7F090007;
        public static int saira_condensed_bold = 0x7F090008;

        private font() {}
    }

    public static final class id {
        public static int adContainer = 0x7F0A0044;
        public static int adContainer2 = 0x7F0A0045;
        public static int adCounterText = 0x7F0A0046;
        public static int adProgressBar = 0x7F0A0047;
        public static int ad_advertiser = 0x7F0A0048;
        public static int ad_app_icon = 0x7F0A0049;
        public static int ad_body = 0x7F0A004B;
        public static int ad_call_to_action = 0x7F0A004C;
        public static int ad_card = 0x7F0A004D;
        public static int ad_choices_container = 0x7F0A004E;
        public static int ad_choices_media = 0x7F0A004F;
        public static int ad_close_button = 0x7F0A0050;
        public static int ad_description = 0x7F0A0053;
        public static int ad_headline = 0x7F0A0054;
        public static int ad_media = 0x7F0A0056;
        public static int ad_unit_content = 0x7F0A0059;
        public static int bottom_section = 0x7F0A008B;
        public static int btnAll = 0x7F0A0095;
        public static int btnClear = 0x7F0A0096;
        public static int btnD = 0x7F0A0097;
        public static int btnE = 0x7F0A0098;
        public static int btnI = 0x7F0A0099;
        public static int btnW = 0x7F0A009A;
        public static int btn_close_popup = 0x7F0A009B;
        public static int btn_collapsed = 0x7F0A009C;
        public static int btn_expand_banner = 0x7F0A009D;
        public static int btn_hide_banner = 0x7F0A009E;
        public static int btn_hide_reload = 0x7F0A009F;
        public static int btn_language_intro = 0x7F0A00A0;
        public static int btn_load_banner = 0x7F0A00A1;
        public static int btn_load_fullscreen_multiple = 0x7F0A00A2;
        public static int btn_load_fullscreen_sequence = 0x7F0A00A3;
        public static int btn_load_fullscreen_single = 0x7F0A00A4;
        public static int btn_load_overlay_popup = 0x7F0A00A5;
        public static int btn_load_overlay_reload = 0x7F0A00A6;
        public static int btn_next = 0x7F0A00A7;
        public static int btn_show_banner = 0x7F0A00A8;
        public static int btn_show_fullscreen_multiple = 0x7F0A00A9;
        public static int btn_show_fullscreen_sequence = 0x7F0A00AA;
        public static int btn_show_fullscreen_single = 0x7F0A00AB;
        public static int btn_show_overlay_popup = 0x7F0A00AC;
        public static int btn_show_overlay_reload = 0x7F0A00AD;
        public static int btn_stop_reload = 0x7F0A00AE;
        public static int cardView = 0x7F0A00B2;
        public static int checkbox_language = 0x7F0A00BA;
        public static int close_container = 0x7F0A00BE;
        public static int container = 0x7F0A00C2;
        public static int debug_container = 0x7F0A00CD;
        public static int edtFilter = 0x7F0A00EA;
        public static int fr_ads = 0x7F0A00F1;
        public static int guideline = 0x7F0A00FB;
        public static int header_section = 0x7F0A00FD;
        public static int img_background = 0x7F0A010D;
        public static int img_guide = 0x7F0A010E;
        public static int img_language = 0x7F0A010F;
        public static int img_view_demo = 0x7F0A0110;
        public static int indicatorContainer = 0x7F0A0113;
        public static int layout_loading = 0x7F0A011F;
        public static int layout_rating = 0x7F0A0120;
        public static int layout_text_content = 0x7F0A0121;
        public static int linearLayout = 0x7F0A0128;
        public static int linearLayout2 = 0x7F0A0129;
        public static int linearLayout3 = 0x7F0A012A;
        public static int linearLayout4 = 0x7F0A012B;
        public static int main = 0x7F0A0130;
        public static int media_border = 0x7F0A01EE;
        public static int native_ad_view = 0x7F0A01F7;
        public static int native_overlay_tag = 0x7F0A01FD;
        public static int progressBar = 0x7F0A021C;
        public static int rcl_language = 0x7F0A0222;
        public static int recyclerLogs = 0x7F0A0224;
        public static int sceneContainer = 0x7F0A0231;
        public static int shimmerNative = 0x7F0A0244;
        public static int shimmer_ads = 0x7F0A0245;
        public static int shimmer_native_large = 0x7F0A0246;
        public static int textView2 = 0x7F0A027C;
        public static int textView3 = 0x7F0A027D;
        public static int toolbar_language = 0x7F0A0284;
        public static int tv_ad_badge = 0x7F0A028A;
        public static int tv_free = 0x7F0A028B;
        public static int tv_title = 0x7F0A028C;
        public static int tv_title_language = 0x7F0A028D;
        public static int txtLog = 0x7F0A028E;
        public static int txt_time_count = 0x7F0A028F;
        public static int view_pager2 = 0x7F0A0296;

        private id() {}
    }

    public static final class layout {
        public static int activity_debug_overlay = 0x7F0D001C;
        public static int activity_intro_ads = 0x7F0D001D;
        public static int activity_language = 0x7F0D001E;
        public static int activity_main = 0x7F0D001F;
        public static int activity_multiple_native_ads_full_screen = 0x7F0D0020;
        public static int activity_sequence_native_ads = 0x7F0D0021;
        public static int activity_single_native_ad_full_screen = 0x7F0D0022;
        public static int activity_single_transparent_native_ad_full_screen = 0x7F0D0023;
        public static int activity_splash = 0x7F0D0024;
        public static int ads_shimmer_native_large = 0x7F0D0026;
        public static int ads_shimmer_native_small = 0x7F0D0027;
        public static int ads_shimmer_native_small_2 = 0x7F0D0028;
        public static int bgp_012_014_splash_01 = 0x7F0D002B;
        public static int bike_stunt_splash_01 = 0x7F0D002C;
        public static int bn_single_01_collapsed = 0x7F0D002D;
        public static int bn_single_01_expanded = 0x7F0D002E;
        public static int bn_single_transparent_01_collapsed = 0x7F0D002F;
        public static int bn_single_transparent_01_expanded = 0x7F0D0030;
        public static int bn_single_transparent_02_collapsed = 0x7F0D0031;
        public static int bn_single_transparent_03_collapsed = 0x7F0D0032;
        public static int dialog_translating = 0x7F0D0037;
        public static int fragment_log = 0x7F0D0038;
        public static int fs_multi_01 = 0x7F0D0039;
        public static int fs_sequence_01 = 0x7F0D003A;
        public static int fs_single_transparent_001 = 0x7F0D003B;
        public static int fs_single_transparent_002 = 0x7F0D003C;
        public static int fs_single_universal_01 = 0x7F0D003D;
        public static int fs_single_universal_02 = 0x7F0D003E;
        public static int fs_single_universal_03 = 0x7F0D003F;
        public static int fs_single_universal_04 = 0x7F0D0040;
        public static int fs_single_universal_05 = 0x7F0D0041;
        public static int fs_single_universal_06 = 0x7F0D0042;
        public static int fs_single_universal_07 = 0x7F0D0043;
        public static int item_intro_ad = 0x7F0D0048;
        public static int item_language = 0x7F0D0049;
        public static int item_log = 0x7F0D004A;
        public static int mrec_single_01_35_bottom = 0x7F0D008E;
        public static int mrec_single_01_45_bottom = 0x7F0D008F;
        public static int mrec_single_02_45_bottom = 0x7F0D0090;
        public static int mrec_single_03_45_bottom = 0x7F0D0091;
        public static int mrec_single_04_45_bottom = 0x7F0D0092;
        public static int mrec_single_05_45_bottom = 0x7F0D0093;
        public static int mrec_single_manual_01 = 0x7F0D0094;
        public static int mrec_single_manual_02 = 0x7F0D0095;
        public static int mrec_single_manual_03 = 0x7F0D0096;
        public static int mrec_single_manual_04 = 0x7F0D0097;
        public static int mrec_single_manual_05 = 0x7F0D0098;
        public static int mrec_single_manual_06 = 0x7F0D0099;
        public static int mrec_single_manual_07 = 0x7F0D009A;
        public static int mrec_single_manual_08 = 0x7F0D009B;
        public static int mrec_single_manual_09 = 0x7F0D009C;
        public static int mrec_single_manual_10 = 0x7F0D009D;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7F0F0002;
        public static int ic_launcher_round = 0x7F0F0005;

        private mipmap() {}
    }

    public static final class raw {
        public static int anim_gif_hand_json = 0x7F100000;
        public static int bg_music = 0x7F100003;
        public static int handtouch_pointer = 0x7F100008;
        public static int loading_color = 0x7F10000A;

        private raw() {}
    }

    public static final class string {
        public static int EMU_SAMSUNG = 0x7F110001;
        public static int REDMI_NOTE_12_TURBO = 0x7F110007;
        public static int UNKNOWN = 0x7F110008;
        public static int ZTE_BLADE_A55 = 0x7F110009;
        public static int admob_app_id = 0x7F110025;
        public static int admob_app_open = 0x7F110026;
        public static int admob_banner = 0x7F110027;
        public static int admob_interstitial = 0x7F110028;
        public static int admob_native_image = 0x7F110029;
        public static int admob_native_video = 0x7F11002A;
        public static int admob_rewarded = 0x7F11002B;
        public static int app_name = 0x7F11002F;
        public static int btn_get_started = 0x7F11003C;
        public static int btn_next = 0x7F11003D;
        public static int get_started = 0x7F110075;
        public static int hello_blank_fragment = 0x7F11007A;
        public static int language = 0x7F11007B;
        public static int txt_later = 0x7F11014D;
        public static int txt_rate_5_star = 0x7F11014E;
        public static int txt_subtext_onboarding_welcome = 0x7F11014F;
        public static int txt_title_onboarding_1 = 0x7F110150;
        public static int txt_title_onboarding_2 = 0x7F110151;
        public static int txt_title_onboarding_3 = 0x7F110152;
        public static int txt_title_onboarding_welcome = 0x7F110153;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7F120006;
        public static int Theme_Transparent = 0x7F120117;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7F140003;
        public static int data_extraction_rules = 0x7F140005;
        public static int gma_ad_services_config = 0x7F140006;

        private xml() {}
    }
}
