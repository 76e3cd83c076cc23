package ua.kh.bestchangewidget;

/** Resource IDs shared by the app and widget implementation. */
public final class R {
    private R() {}

    /** Resource IDs for the Material Seed color. */
    public static final class color {
        /** Color resource. */
        public static int seed = 0x7f0502fd;

        private color() {}
    }

    /** Resource IDs for drawables. */
    public static final class drawable {
        /** Favicon drawable. */
        public static int favicon = 0x7f070086;
        /** Adaptive icon background drawable. */
        public static int ic_launcher_background = 0x7f070091;
        /** Adaptive icon foreground drawable. */
        public static int ic_launcher_foreground = 0x7f070092;
        /** Widget globe icon drawable. */
        public static int ic_widget_globe = 0x7f07009b;
        /** Row background drawable. */
        public static int row_bg = 0x7f0700e5;
        public static int row_bg_dark = 0x7f0700e6;
        public static int row_bg_header = 0x7f0700e7;
        public static int row_bg_header_dark = 0x7f0700e8;
        public static int row_bg_header_light = 0x7f0700e9;
        public static int row_bg_light = 0x7f0700ea;
        public static int widget_bg = 0x7f0700ee;

        private drawable() {}
    }

    /** Resource IDs for layout views. */
    public static final class id {
        public static int add_widget_button = 0x7f080044;
        public static int alpha_preset_group = 0x7f080048;
        public static int alpha_value = 0x7f080049;
        public static int color_preview = 0x7f08006d;
        public static int custom_color_button = 0x7f08007a;
        /** Header buy cell. */
        public static int header_buy = 0x7f0800bc;
        /** Header currency cell. */
        public static int header_currency = 0x7f0800bd;
        /** Header sell cell. */
        public static int header_sell = 0x7f0800be;
        public static int hue_slider = 0x7f0800c5;
        /** CAD currency label. */
        public static int label_cad = 0x7f0800d4;
        /** CHF currency label. */
        public static int label_chf = 0x7f0800d5;
        /** EUR currency label. */
        public static int label_eur = 0x7f0800d6;
        /** GBP currency label. */
        public static int label_gbp = 0x7f0800d7;
        /** ILS currency label. */
        public static int label_ils = 0x7f0800d8;
        /** PLN currency label. */
        public static int label_pln = 0x7f0800d9;
        /** USD currency label. */
        public static int label_usd = 0x7f0800da;
        public static int preset_group = 0x7f08014e;
        /** CAD buy value. */
        public static int preview_buy_cad = 0x7f080150;
        /** CHF buy value. */
        public static int preview_buy_chf = 0x7f080151;
        /** EUR buy value. */
        public static int preview_buy_eur = 0x7f080152;
        /** GBP buy value. */
        public static int preview_buy_gbp = 0x7f080153;
        /** ILS buy value. */
        public static int preview_buy_ils = 0x7f080154;
        /** PLN buy value. */
        public static int preview_buy_pln = 0x7f080155;
        /** USD buy value. */
        public static int preview_buy_usd = 0x7f080156;
        public static int preview_header = 0x7f080157;
        public static int preview_header_buy = 0x7f080158;
        public static int preview_header_currency = 0x7f080159;
        public static int preview_header_sell = 0x7f08015a;
        public static int preview_host = 0x7f08015b;
        public static int preview_label_cad = 0x7f08015c;
        public static int preview_label_chf = 0x7f08015d;
        public static int preview_label_eur = 0x7f08015e;
        public static int preview_label_gbp = 0x7f08015f;
        public static int preview_label_ils = 0x7f080160;
        public static int preview_label_pln = 0x7f080161;
        public static int preview_label_usd = 0x7f080162;
        public static int preview_root = 0x7f080163;
        public static int preview_row_cad = 0x7f080164;
        public static int preview_row_chf = 0x7f080165;
        public static int preview_row_eur = 0x7f080166;
        public static int preview_row_gbp = 0x7f080167;
        public static int preview_row_ils = 0x7f080168;
        public static int preview_row_pln = 0x7f080169;
        public static int preview_row_usd = 0x7f08016a;
        public static int preview_sell_cad = 0x7f08016b;
        public static int preview_sell_chf = 0x7f08016c;
        public static int preview_sell_eur = 0x7f08016d;
        public static int preview_sell_gbp = 0x7f08016e;
        public static int preview_sell_ils = 0x7f08016f;
        public static int preview_sell_pln = 0x7f080170;
        public static int preview_sell_usd = 0x7f080171;
        public static int preview_status = 0x7f080172;
        public static int preview_title = 0x7f080173;
        public static int rate_cad_buy = 0x7f080177;
        public static int rate_cad_sell = 0x7f080178;
        public static int rate_chf_buy = 0x7f080179;
        public static int rate_chf_sell = 0x7f08017a;
        public static int rate_eur_buy = 0x7f08017b;
        public static int rate_eur_sell = 0x7f08017c;
        public static int rate_gbp_buy = 0x7f08017d;
        public static int rate_gbp_sell = 0x7f08017e;
        public static int rate_ils_buy = 0x7f08017f;
        public static int rate_ils_sell = 0x7f080180;
        public static int rate_pln_buy = 0x7f080181;
        public static int rate_pln_sell = 0x7f080182;
        public static int rate_usd_buy = 0x7f080183;
        public static int rate_usd_sell = 0x7f080184;
        public static int row_cad = 0x7f08018e;
        public static int row_chf = 0x7f08018f;
        public static int row_eur = 0x7f080190;
        public static int row_gbp = 0x7f080191;
        public static int row_ils = 0x7f080192;
        public static int row_pln = 0x7f080194;
        public static int row_usd = 0x7f080195;
        public static int saturation_slider = 0x7f080196;
        public static int select_compact = 0x7f0801ab;
        public static int select_full = 0x7f0801ad;
        /** Widget header row. */
        public static int table_header = 0x7f0801d1;
        public static int value_slider = 0x7f080207;
        /** Widget globe icon. */
        public static int widget_globe = 0x7f08020f;
        /** Widget progress indicator. */
        public static int widget_progress = 0x7f080210;
        /** Widget root layout. */
        public static int widget_root = 0x7f080211;
        /** Widget status text. */
        public static int widget_status = 0x7f080212;
        /** Widget title text. */
        public static int widget_title = 0x7f080213;
        /** Widget type toggle control. */
        public static int widget_type_toggle = 0x7f080214;

        private id() {}
    }

    /** Resource IDs for layouts. */
    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int dialog_color_picker = 0x7f0b002d;
        public static int preview_widget_compact = 0x7f0b0069;
        public static int preview_widget_full = 0x7f0b006a;
        public static int preview_widget_row_cad = 0x7f0b006b;
        public static int preview_widget_row_chf = 0x7f0b006c;
        public static int preview_widget_row_eur = 0x7f0b006d;
        public static int preview_widget_row_gbp = 0x7f0b006e;
        public static int preview_widget_row_ils = 0x7f0b006f;
        public static int preview_widget_row_pln = 0x7f0b0070;
        public static int preview_widget_row_usd = 0x7f0b0071;
        public static int widget_rate_row_cad = 0x7f0b0076;
        public static int widget_rate_row_chf = 0x7f0b0077;
        public static int widget_rate_row_compact_eur = 0x7f0b0078;
        public static int widget_rate_row_compact_pln = 0x7f0b0079;
        public static int widget_rate_row_compact_usd = 0x7f0b007a;
        public static int widget_rate_row_eur = 0x7f0b007b;
        public static int widget_rate_row_gbp = 0x7f0b007c;
        public static int widget_rate_row_ils = 0x7f0b007d;
        public static int widget_rate_row_pln = 0x7f0b007e;
        public static int widget_rate_row_usd = 0x7f0b007f;
        public static int widget_rates_compact = 0x7f0b0080;
        public static int widget_rates_full = 0x7f0b0081;

        private layout() {}
    }

    /** Resource IDs for launcher icons. */
    public static final class mipmap {
        /** Default launcher icon. */
        public static int ic_launcher = 0x7f0d0000;
        /** Round launcher icon. */
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    /** Resource IDs for user-facing strings. */
    public static final class string {
        public static int add_to_home_screen = 0x7f0f001b;
        public static int add_widget = 0x7f0f001c;
        public static int add_widget_to_launcher = 0x7f0f001d;
        public static int alpha_preset_balanced = 0x7f0f001e;
        public static int alpha_preset_glass = 0x7f0f001f;
        public static int alpha_preset_soft = 0x7f0f0020;
        public static int alpha_preset_solid = 0x7f0f0021;
        public static int app_name = 0x7f0f0023;
        /** Buy column label. */
        public static int buy_header = 0x7f0f002b;
        public static int choose_widget_type = 0x7f0f0036;
        public static int color_brightness = 0x7f0f0038;
        public static int color_hue = 0x7f0f0039;
        public static int color_picker_title = 0x7f0f003a;
        public static int color_saturation = 0x7f0f003b;
        /** Currency column label. */
        public static int currency_header = 0x7f0f003c;
        /** Custom color label. */
        public static int custom_color = 0x7f0f003d;
        /** Load failure status. */
        public static int failed_to_load = 0x7f0f0043;
        /** Widget loading status. */
        public static int loading = 0x7f0f0047;
        public static int preset_colors_title = 0x7f0f00b1;
        public static int preview_subtitle = 0x7f0f00b2;
        /** Preview title. */
        public static int preview_title = 0x7f0f00b3;
        public static int sell_header = 0x7f0f00b8;
        public static int settings_footer = 0x7f0f00b9;
        public static int settings_subtitle = 0x7f0f00ba;
        public static int settings_title = 0x7f0f00bb;
        public static int transparency_title = 0x7f0f00bf;
        public static int updated_fmt = 0x7f0f00c0;
        public static int widget_compact_description = 0x7f0f00c1;
        /** Compact widget picker label. */
        public static int widget_compact_label = 0x7f0f00c2;
        /** Short compact widget name. */
        public static int widget_compact_short = 0x7f0f00c3;
        /** Compact widget title. */
        public static int widget_compact_title = 0x7f0f00c4;
        public static int widget_full_description = 0x7f0f00c5;
        /** Full widget picker label. */
        public static int widget_full_label = 0x7f0f00c6;
        /** Short full widget name. */
        public static int widget_full_short = 0x7f0f00c7;
        /** Full widget title. */
        public static int widget_full_title = 0x7f0f00c8;

        private string() {}
    }

    /** Resource IDs for reusable styles. */
    public static final class style {
        public static int Theme_BestChangeWidget = 0x7f100221;

        private style() {}
    }

    /** Resource IDs for compiled XML resources. */
    public static final class xml {
        /** Compact App Widget provider resource. */
        public static int rates_widget_compact_info = 0x7f120000;
        /** Full App Widget provider resource. */
        public static int rates_widget_full_info = 0x7f120001;

        private xml() {}
    }
}
