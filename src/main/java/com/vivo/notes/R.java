package com.vivo.notes;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int ALT = 2131296256;

        public static final int BOTTOM_END = 2131296257;

        public static final int BOTTOM_START = 2131296258;

        public static final int CTRL = 2131296259;

        public static final int FUNCTION = 2131296260;

        public static final int FixedBehind = 2131296261;

        public static final int FixedFront = 2131296262;

        public static final int META = 2131296263;

        public static final int MatchLayout = 2131296264;

        public static final int NO_DEBUG = 2131296265;

        public static final int SHIFT = 2131296266;

        public static final int SHOW_ALL = 2131296267;

        public static final int SHOW_PATH = 2131296268;

        public static final int SHOW_PROGRESS = 2131296269;

        public static final int SYM = 2131296270;

        public static final int Scale = 2131296271;

        public static final int TOP_END = 2131296272;

        public static final int TOP_START = 2131296273;

        public static final int Translate = 2131296274;

        public static final int accelerate = 2131296275;

        public static final int access_tips_dialog_msg = 2131296276;

        public static final int access_tips_dialog_tip = 2131296277;

        public static final int accessibility_action_clickable_span = 2131296278;

        public static final int accessibility_custom_action_0 = 2131296279;

        public static final int accessibility_custom_action_1 = 2131296280;

        public static final int accessibility_custom_action_10 = 2131296281;

        public static final int accessibility_custom_action_11 = 2131296282;

        public static final int accessibility_custom_action_12 = 2131296283;

        public static final int accessibility_custom_action_13 = 2131296284;

        public static final int accessibility_custom_action_14 = 2131296285;

        public static final int accessibility_custom_action_15 = 2131296286;

        public static final int accessibility_custom_action_16 = 2131296287;

        public static final int accessibility_custom_action_17 = 2131296288;

        public static final int accessibility_custom_action_18 = 2131296289;

        public static final int accessibility_custom_action_19 = 2131296290;

        public static final int accessibility_custom_action_2 = 2131296291;

        public static final int accessibility_custom_action_20 = 2131296292;

        public static final int accessibility_custom_action_21 = 2131296293;

        public static final int accessibility_custom_action_22 = 2131296294;

        public static final int accessibility_custom_action_23 = 2131296295;

        public static final int accessibility_custom_action_24 = 2131296296;

        public static final int accessibility_custom_action_25 = 2131296297;

        public static final int accessibility_custom_action_26 = 2131296298;

        public static final int accessibility_custom_action_27 = 2131296299;

        public static final int accessibility_custom_action_28 = 2131296300;

        public static final int accessibility_custom_action_29 = 2131296301;

        public static final int accessibility_custom_action_3 = 2131296302;

        public static final int accessibility_custom_action_30 = 2131296303;

        public static final int accessibility_custom_action_31 = 2131296304;

        public static final int accessibility_custom_action_4 = 2131296305;

        public static final int accessibility_custom_action_5 = 2131296306;

        public static final int accessibility_custom_action_6 = 2131296307;

        public static final int accessibility_custom_action_7 = 2131296308;

        public static final int accessibility_custom_action_8 = 2131296309;

        public static final int accessibility_custom_action_9 = 2131296310;

        public static final int action0 = 2131296311;

        public static final int action_backup_data = 2131296312;

        public static final int action_bar = 2131296313;

        public static final int action_bar_activity_content = 2131296314;

        public static final int action_bar_container = 2131296315;

        public static final int action_bar_root = 2131296316;

        public static final int action_bar_spinner = 2131296317;

        public static final int action_bar_subtitle = 2131296318;

        public static final int action_bar_title = 2131296319;

        public static final int action_container = 2131296320;

        public static final int action_context_bar = 2131296321;

        public static final int action_delete = 2131296322;

        public static final int action_divider = 2131296323;

        public static final int action_done = 2131296324;

        public static final int action_edit = 2131296325;

        public static final int action_image = 2131296326;

        public static final int action_menu_divider = 2131296327;

        public static final int action_menu_presenter = 2131296328;

        public static final int action_mode_bar = 2131296329;

        public static final int action_mode_bar_stub = 2131296330;

        public static final int action_mode_close_button = 2131296331;

        public static final int action_move_to_folder = 2131296332;

        public static final int action_search = 2131296333;

        public static final int action_select_all = 2131296334;

        public static final int action_setting = 2131296335;

        public static final int action_text = 2131296336;

        public static final int actions = 2131296337;

        public static final int activity_chooser_view_content = 2131296338;

        public static final int activity_edit_note_main_frame = 2131296339;

        public static final int add = 2131296340;

        public static final int add_float_btn = 2131296341;

        public static final int add_folder_btn_layout = 2131296342;

        public static final int add_folder_layout = 2131296343;

        public static final int agree = 2131296344;

        public static final int agree_btn_layout = 2131296345;

        public static final int agreement_introduce = 2131296346;

        public static final int agreement_update_dialog_msg = 2131296347;

        public static final int air_brush = 2131296348;

        public static final int alarm_date_view = 2131296349;

        public static final int alarm_expired = 2131296350;

        public static final int alarm_header = 2131296351;

        public static final int alarm_layout = 2131296352;

        public static final int alarm_time = 2131296353;

        public static final int alarm_time_layout = 2131296354;

        public static final int alarm_time_lunar = 2131296355;

        public static final int alarm_time_view = 2131296356;

        public static final int alertTitle = 2131296357;

        public static final int alert_Title = 2131296358;

        public static final int aligned = 2131296359;

        public static final int all = 2131296360;

        public static final int allclose_btn = 2131296361;

        public static final int alldelay_btn = 2131296362;

        public static final int always = 2131296363;

        public static final int amPm = 2131296364;

        public static final int am_input_label = 2131296365;

        public static final int am_label = 2131296366;

        public static final int ampm_input_layout = 2131296367;

        public static final int ampm_layout = 2131296368;

        public static final int animateToEnd = 2131296369;

        public static final int animateToStart = 2131296370;

        public static final int app_bar = 2131296371;

        public static final int app_name = 2131296372;

        public static final int appwidget_alarm_date_view = 2131296373;

        public static final int appwidget_alarm_expired = 2131296374;

        public static final int appwidget_alarm_layout = 2131296375;

        public static final int appwidget_alarm_time_view = 2131296376;

        public static final int appwidget_fastentrance_root_layout = 2131296377;

        public static final int appwidget_image_icon = 2131296378;

        public static final int appwidget_img_alarm = 2131296379;

        public static final int appwidget_record_icon = 2131296380;

        public static final int appwidget_rich_item_view = 2131296381;

        public static final int appwidget_table_icon = 2131296382;

        public static final int arc = 2131296383;

        public static final int asConfigured = 2131296384;

        public static final int async = 2131296385;

        public static final int auto = 2131296386;

        public static final int autoComplete = 2131296387;

        public static final int autoCompleteToEnd = 2131296388;

        public static final int autoCompleteToStart = 2131296389;

        public static final int automatic = 2131296390;

        public static final int background = 2131296391;

        public static final int barrier = 2131296392;

        public static final int baseline = 2131296393;

        public static final int bbk_ampm = 2131296394;

        public static final int bbk_date = 2131296395;

        public static final int bbk_hour = 2131296396;

        public static final int bbk_minute = 2131296397;

        public static final int bbk_time_parent = 2131296398;

        public static final int bbktimePicker = 2131296399;

        public static final int beginOnFirstDraw = 2131296400;

        public static final int beginning = 2131296401;

        public static final int bg = 2131296402;

        public static final int bill_card_layout = 2131296403;

        public static final int bill_create = 2131296404;

        public static final int bill_detail = 2131296405;

        public static final int bill_empty_click = 2131296406;

        public static final int bill_encrypted = 2131296407;

        public static final int bill_start = 2131296408;

        public static final int bill_tips_horn = 2131296409;

        public static final int black_btn = 2131296410;

        public static final int blank_place_bottom = 2131296411;

        public static final int blank_place_divide = 2131296412;

        public static final int blank_place_top = 2131296413;

        public static final int blocking = 2131296414;

        public static final int blue_btn = 2131296415;

        public static final int bottom = 2131296416;

        public static final int bottom_background = 2131296417;

        public static final int bottom_background_layout = 2131296418;

        public static final int bottom_bar = 2131296419;

        public static final int bottom_edit_view = 2131296420;

        public static final int bottom_func_layout = 2131296421;

        public static final int bottom_menu_bar_icon = 2131296422;

        public static final int bottom_menu_bar_text = 2131296423;

        public static final int bottom_normal_view = 2131296424;

        public static final int bottom_time_layout = 2131296425;

        public static final int bounce = 2131296426;

        public static final int bronzing_btn = 2131296427;

        public static final int btn_arrow = 2131296428;

        public static final int btn_cancel = 2131296429;

        public static final int btn_disagree = 2131296430;

        public static final int btn_finish = 2131296431;

        public static final int btn_hide_bill = 2131296432;

        public static final int btn_keys_image = 2131296433;

        public static final int btn_keys_text = 2131296434;

        public static final int btn_more = 2131296435;

        public static final int btn_more_layout = 2131296436;

        public static final int btn_set = 2131296437;

        public static final int btn_show_bill = 2131296438;

        public static final int buttonPanel = 2131296439;

        public static final int button_cancel = 2131296440;

        public static final int button_confirm = 2131296441;

        public static final int button_layout = 2131296442;

        public static final int camera = 2131296443;

        public static final int camera_logo = 2131296444;

        public static final int cancel_action = 2131296445;

        public static final int cancel_button = 2131296446;

        public static final int cancel_tips = 2131296447;

        public static final int canvas = 2131296448;

        public static final int card_header = 2131296449;

        public static final int card_layout = 2131296450;

        public static final int center = 2131296451;

        public static final int centerCrop = 2131296452;

        public static final int centerInside = 2131296453;

        public static final int center_horizontal = 2131296454;

        public static final int center_vertical = 2131296455;

        public static final int chain = 2131296456;

        public static final int chains = 2131296457;

        public static final int check_item_layout = 2131296458;

        public static final int check_view = 2131296459;

        public static final int checkbox = 2131296460;

        public static final int checked = 2131296461;

        public static final int chip = 2131296462;

        public static final int chip1 = 2131296463;

        public static final int chip2 = 2131296464;

        public static final int chip3 = 2131296465;

        public static final int chip_group = 2131296466;

        public static final int chronometer = 2131296467;

        public static final int circle_center = 2131296468;

        public static final int clear_btn = 2131296469;

        public static final int clear_search_btn = 2131296470;

        public static final int clear_text = 2131296471;

        public static final int clickRemove = 2131296472;

        public static final int clip_horizontal = 2131296473;

        public static final int clip_vertical = 2131296474;

        public static final int clock = 2131296475;

        public static final int clock_view = 2131296476;

        public static final int clockwise = 2131296477;

        public static final int close_btn = 2131296478;

        public static final int collapseActionView = 2131296479;

        public static final int collapsed = 2131296480;

        public static final int color_choice_gridView = 2131296481;

        public static final int color_item = 2131296482;

        public static final int compress = 2131296483;

        public static final int confirm_button = 2131296484;

        public static final int container = 2131296485;

        public static final int container_layout = 2131296486;

        public static final int content = 2131296487;

        public static final int contentPanel = 2131296488;

        public static final int content_layout = 2131296489;

        public static final int content_linear_layout = 2131296490;

        public static final int content_scrollView = 2131296491;

        public static final int content_view = 2131296492;

        public static final int contiguous = 2131296493;

        public static final int coordinator = 2131296494;

        public static final int cos = 2131296495;

        public static final int count_word_line_first = 2131296496;

        public static final int count_word_view = 2131296497;

        public static final int counterclockwise = 2131296498;

        public static final int crayon = 2131296499;

        public static final int custom = 2131296500;

        public static final int customPanel = 2131296501;

        public static final int cut = 2131296502;

        public static final int daily_layout = 2131296503;

        public static final int dark_blue_btn = 2131296504;

        public static final int dark_green_btn = 2131296505;

        public static final int data_network_not_tip = 2131296506;

        public static final int data_network_tips = 2131296507;

        public static final int date = 2131296508;

        public static final int date_picker = 2131296509;

        public static final int date_picker_actions = 2131296510;

        public static final int date_picker_title = 2131296511;

        public static final int date_time_view = 2131296512;

        public static final int date_view = 2131296513;

        public static final int dateselect = 2131296514;

        public static final int decelerate = 2131296515;

        public static final int decelerateAndComplete = 2131296516;

        public static final int decor_content_parent = 2131296517;

        public static final int default_activity_button = 2131296518;

        public static final int default_pen = 2131296519;

        public static final int delete_btn = 2131296520;

        public static final int delete_title = 2131296521;

        public static final int deltaRelative = 2131296522;

        public static final int design_bottom_sheet = 2131296523;

        public static final int design_menu_item_action_area = 2131296524;

        public static final int design_menu_item_action_area_stub = 2131296525;

        public static final int design_menu_item_text = 2131296526;

        public static final int design_navigation_view = 2131296527;

        public static final int dialog_agree = 2131296528;

        public static final int dialog_disAgree = 2131296529;

        public static final int dialog_title = 2131296530;

        public static final int dimensions = 2131296531;

        public static final int direct = 2131296532;

        public static final int disAgree = 2131296533;

        public static final int disableHome = 2131296534;

        public static final int disablePostScroll = 2131296535;

        public static final int disableScroll = 2131296536;

        public static final int disjoint = 2131296537;

        public static final int dismiss_all = 2131296538;

        public static final int divider = 2131296539;

        public static final int divider_layout = 2131296540;

        public static final int divider_line = 2131296541;

        public static final int down = 2131296542;

        public static final int dragDown = 2131296543;

        public static final int dragEnd = 2131296544;

        public static final int dragLeft = 2131296545;

        public static final int dragRight = 2131296546;

        public static final int dragStart = 2131296547;

        public static final int dragUp = 2131296548;

        public static final int drawing = 2131296549;

        public static final int drawroot = 2131296550;

        public static final int dropdown_editable = 2131296551;

        public static final int dropdown_menu = 2131296552;

        public static final int dropdown_noneditable = 2131296553;

        public static final int easeIn = 2131296554;

        public static final int easeInOut = 2131296555;

        public static final int easeOut = 2131296556;

        public static final int edit_note_delete_forever = 2131296557;

        public static final int edit_note_more = 2131296558;

        public static final int edit_note_photo = 2131296559;

        public static final int edit_note_record = 2131296560;

        public static final int edit_note_reminder = 2131296561;

        public static final int edit_note_restore = 2131296562;

        public static final int edit_note_style = 2131296563;

        public static final int edit_note_todo = 2131296564;

        public static final int edit_note_todo_icon = 2131296565;

        public static final int edit_query = 2131296566;

        public static final int edit_text = 2131296567;

        public static final int edit_text_parent = 2131296568;

        public static final int edittext_dropdown_editable = 2131296569;

        public static final int edittext_dropdown_noneditable = 2131296570;

        public static final int elastic = 2131296571;

        public static final int emboss = 2131296572;

        public static final int empty_hint_pic = 2131296573;

        public static final int empty_hint_text = 2131296574;

        public static final int encrypted_note_tips = 2131296575;

        public static final int encrypted_view = 2131296576;

        public static final int end = 2131296577;

        public static final int endToStart = 2131296578;

        public static final int end_padder = 2131296579;

        public static final int enterAlways = 2131296580;

        public static final int enterAlwaysCollapsed = 2131296581;

        public static final int eraser = 2131296582;

        public static final int eraser_main = 2131296583;

        public static final int error_icon = 2131296584;

        public static final int error_layout = 2131296585;

        public static final int error_text = 2131296586;

        public static final int error_view = 2131296587;

        public static final int exitUntilCollapsed = 2131296588;

        public static final int expand_activities_button = 2131296589;

        public static final int expanded = 2131296590;

        public static final int expanded_menu = 2131296591;

        public static final int expense_icon = 2131296592;

        public static final int expense_value = 2131296593;

        public static final int fab_expand_menu_button = 2131296594;

        public static final int fab_label = 2131296595;

        public static final int fade = 2131296596;

        public static final int favorite_hint = 2131296597;

        public static final int fill = 2131296598;

        public static final int fill_horizontal = 2131296599;

        public static final int fill_vertical = 2131296600;

        public static final int filled = 2131296601;

        public static final int first_check_icon = 2131296602;

        public static final int first_content = 2131296603;

        public static final int fitCenter = 2131296604;

        public static final int fitEnd = 2131296605;

        public static final int fitStart = 2131296606;

        public static final int fitToContents = 2131296607;

        public static final int fitXY = 2131296608;

        public static final int fixed = 2131296609;

        public static final int flingRemove = 2131296610;

        public static final int flip = 2131296611;

        public static final int floating = 2131296612;

        public static final int fold_color = 2131296613;

        public static final int folder = 2131296614;

        public static final int folderName_editText = 2131296615;

        public static final int folder_btn = 2131296616;

        public static final int folder_color_icon = 2131296617;

        public static final int folder_color_image = 2131296618;

        public static final int folder_color_or_redo_btn = 2131296619;

        public static final int folder_count = 2131296620;

        public static final int folder_icon = 2131296621;

        public static final int folder_name = 2131296622;

        public static final int font_style_layout = 2131296623;

        public static final int font_style_stub = 2131296624;

        public static final int font_style_stub_material = 2131296625;

        public static final int forever = 2131296626;

        public static final int fragment_container_view_tag = 2131296627;

        public static final int fullscreen_header = 2131296628;

        public static final int function_icon = 2131296629;

        public static final int function_list = 2131296630;

        public static final int ghost_view = 2131296631;

        public static final int ghost_view_holder = 2131296632;

        public static final int gone = 2131296633;

        public static final int graph = 2131296634;

        public static final int graph_wrap = 2131296635;

        public static final int green_btn = 2131296636;

        public static final int grey_btn = 2131296637;

        public static final int grid_color = 2131296638;

        public static final int group_divider = 2131296639;

        public static final int groups = 2131296640;

        public static final int guideline = 2131296641;

        public static final int handle = 2131296642;

        public static final int hardware = 2131296643;

        public static final int header = 2131296644;

        public static final int header_title = 2131296645;

        public static final int hiboard_bill_icon = 2131296646;

        public static final int hiboard_bill_start = 2131296647;

        public static final int hiboard_edit = 2131296648;

        public static final int hiboard_note_icon = 2131296649;

        public static final int hiboard_sketch_icon = 2131296650;

        public static final int hiboard_sketch_title = 2131296651;

        public static final int hideable = 2131296652;

        public static final int hint = 2131296653;

        public static final int holdingImg = 2131296654;

        public static final int hollow_pen = 2131296655;

        public static final int home = 2131296656;

        public static final int homeAsUp = 2131296657;

        public static final int honorRequest = 2131296658;

        public static final int horizontal = 2131296659;

        public static final int hot_wallpaper_list = 2131296660;

        public static final int hot_wallpaper_list_get_fail_text = 2131296661;

        public static final int hot_wallpaper_list_layout = 2131296662;

        public static final int hot_wallpaper_title = 2131296663;

        public static final int hour = 2131296664;

        public static final int hours = 2131296665;

        public static final int icon = 2131296666;

        public static final int icon_frame = 2131296667;

        public static final int icon_group = 2131296668;

        public static final int icon_sketch = 2131296669;

        public static final int ifRoom = 2131296670;

        public static final int ignore = 2131296671;

        public static final int ignoreRequest = 2131296672;

        public static final int image = 2131296673;

        public static final int image_btn = 2131296674;

        public static final int image_text = 2131296675;

        public static final int img_alarm = 2131296676;

        public static final int info = 2131296677;

        public static final int input_block = 2131296678;

        public static final int input_hour = 2131296679;

        public static final int input_minute = 2131296680;

        public static final int input_mode = 2131296681;

        public static final int input_separator = 2131296682;

        public static final int invisible = 2131296683;

        public static final int inward = 2131296684;

        public static final int italic = 2131296685;

        public static final int item_bg = 2131296686;

        public static final int item_class = 2131296687;

        public static final int item_horizontal_bar = 2131296688;

        public static final int item_layout = 2131296689;

        public static final int item_list = 2131296690;

        public static final int item_per_class = 2131296691;

        public static final int item_right_button = 2131296692;

        public static final int item_text_class = 2131296693;

        public static final int item_text_layout = 2131296694;

        public static final int item_text_main = 2131296695;

        public static final int item_text_money = 2131296696;

        public static final int item_text_money_layout = 2131296697;

        public static final int item_text_times = 2131296698;

        public static final int item_touch_helper_previous_elevation = 2131296699;

        public static final int iv_enter_alarm = 2131296700;

        public static final int iv_enter_camera = 2131296701;

        public static final int iv_enter_edittext = 2131296702;

        public static final int iv_enter_plan = 2131296703;

        public static final int iv_enter_record = 2131296704;

        public static final int iv_icon = 2131296705;

        public static final int iv_note_fold_alarm_card = 2131296706;

        public static final int iv_note_fold_bill_card = 2131296707;

        public static final int iv_stick_top_header = 2131296708;

        public static final int iv_stick_top_search_header = 2131296709;

        public static final int iv_theme = 2131296710;

        public static final int jovi_favorite_info_layout = 2131296711;

        public static final int jovi_favorite_new_num = 2131296712;

        public static final int jovi_favorite_new_num_layout = 2131296713;

        public static final int jovi_favorite_reading_time = 2131296714;

        public static final int jovi_favorite_reading_time_layout = 2131296715;

        public static final int jovi_favorite_recent_read_hint = 2131296716;

        public static final int jovi_favorite_recent_read_layout = 2131296717;

        public static final int jovi_favorite_title = 2131296718;

        public static final int jovi_favorite_total_num = 2131296719;

        public static final int jovi_favorite_total_num_layout = 2131296720;

        public static final int jumpToEnd = 2131296721;

        public static final int jumpToStart = 2131296722;

        public static final int label_error = 2131296723;

        public static final int label_hour = 2131296724;

        public static final int label_minute = 2131296725;

        public static final int labeled = 2131296726;

        public static final int last_bill_text = 2131296727;

        public static final int latest_consume_layout = 2131296728;

        public static final int layout = 2131296729;

        public static final int layout_bill_theme_banner = 2131296730;

        public static final int layout_smart_bill = 2131296731;

        public static final int learn_more_item_first = 2131296732;

        public static final int learn_more_item_second = 2131296733;

        public static final int learn_more_note = 2131296734;

        public static final int learn_more_title = 2131296735;

        public static final int left = 2131296736;

        public static final int leftToRight = 2131296737;

        public static final int light_blue_btn = 2131296738;

        public static final int light_grey_btn = 2131296739;

        public static final int light_pink_btn = 2131296740;

        public static final int line = 2131296741;

        public static final int line1 = 2131296742;

        public static final int line3 = 2131296743;

        public static final int line_edit_text = 2131296744;

        public static final int linear = 2131296745;

        public static final int linearLayout = 2131296746;

        public static final int listBtnLayout = 2131296747;

        public static final int listMode = 2131296748;

        public static final int list_alarmnote = 2131296749;

        public static final int list_item = 2131296750;

        public static final int list_item_layout = 2131296751;

        public static final int loading_view = 2131296752;

        public static final int lottie_layer_name = 2131296753;

        public static final int ly_bill_content_other_theme = 2131296754;

        public static final int ly_content = 2131296755;

        public static final int ly_stamp = 2131296756;

        public static final int mainLinearLayout = 2131296757;

        public static final int main_area = 2131296758;

        public static final int main_area_scroll = 2131296759;

        public static final int main_view = 2131296760;

        public static final int markupViewParent = 2131296761;

        public static final int markup_view_stub = 2131296762;

        public static final int masked = 2131296763;

        public static final int material_clock_display = 2131296764;

        public static final int material_clock_face = 2131296765;

        public static final int material_clock_hand = 2131296766;

        public static final int material_clock_period_am_button = 2131296767;

        public static final int material_clock_period_pm_button = 2131296768;

        public static final int material_clock_period_toggle = 2131296769;

        public static final int material_hour_text_input = 2131296770;

        public static final int material_hour_tv = 2131296771;

        public static final int material_label = 2131296772;

        public static final int material_minute_text_input = 2131296773;

        public static final int material_minute_tv = 2131296774;

        public static final int material_textinput_timepicker = 2131296775;

        public static final int material_timepicker_cancel_button = 2131296776;

        public static final int material_timepicker_container = 2131296777;

        public static final int material_timepicker_edit_text = 2131296778;

        public static final int material_timepicker_mode_button = 2131296779;

        public static final int material_timepicker_ok_button = 2131296780;

        public static final int material_timepicker_view = 2131296781;

        public static final int material_value_index = 2131296782;

        public static final int matrix = 2131296783;

        public static final int media_actions = 2131296784;

        public static final int message = 2131296785;

        public static final int middle = 2131296786;

        public static final int middle_background = 2131296787;

        public static final int mini = 2131296788;

        public static final int minute = 2131296789;

        public static final int minutes = 2131296790;

        public static final int month_expenditure = 2131296791;

        public static final int month_expenditure_value = 2131296792;

        public static final int month_grid = 2131296793;

        public static final int month_income = 2131296794;

        public static final int month_income_value = 2131296795;

        public static final int month_navigation_bar = 2131296796;

        public static final int month_navigation_fragment_toggle = 2131296797;

        public static final int month_navigation_next = 2131296798;

        public static final int month_navigation_previous = 2131296799;

        public static final int month_title = 2131296800;

        public static final int more_or_done_btn = 2131296801;

        public static final int more_skin = 2131296802;

        public static final int more_table = 2131296803;

        public static final int motion_base = 2131296804;

        public static final int mtrl_anchor_parent = 2131296805;

        public static final int mtrl_calendar_day_selector_frame = 2131296806;

        public static final int mtrl_calendar_days_of_week = 2131296807;

        public static final int mtrl_calendar_frame = 2131296808;

        public static final int mtrl_calendar_main_pane = 2131296809;

        public static final int mtrl_calendar_months = 2131296810;

        public static final int mtrl_calendar_selection_frame = 2131296811;

        public static final int mtrl_calendar_text_input_frame = 2131296812;

        public static final int mtrl_calendar_year_selector_frame = 2131296813;

        public static final int mtrl_card_checked_layer_id = 2131296814;

        public static final int mtrl_child_content_container = 2131296815;

        public static final int mtrl_internal_children_alpha_tag = 2131296816;

        public static final int mtrl_motion_snapshot_view = 2131296817;

        public static final int mtrl_picker_fullscreen = 2131296818;

        public static final int mtrl_picker_header = 2131296819;

        public static final int mtrl_picker_header_selection_text = 2131296820;

        public static final int mtrl_picker_header_title_and_selection = 2131296821;

        public static final int mtrl_picker_header_toggle = 2131296822;

        public static final int mtrl_picker_text_input_date = 2131296823;

        public static final int mtrl_picker_text_input_range_end = 2131296824;

        public static final int mtrl_picker_text_input_range_start = 2131296825;

        public static final int mtrl_picker_title_text = 2131296826;

        public static final int mtrl_view_tag_bottom_padding = 2131296827;

        public static final int multiply = 2131296828;

        public static final int navigation = 2131296829;

        public static final int navigation_bar_item_active_indicator_view = 2131296830;

        public static final int navigation_bar_item_icon_container = 2131296831;

        public static final int navigation_bar_item_icon_view = 2131296832;

        public static final int navigation_bar_item_labels_group = 2131296833;

        public static final int navigation_bar_item_large_label_view = 2131296834;

        public static final int navigation_bar_item_small_label_view = 2131296835;

        public static final int navigation_container = 2131296836;

        public static final int navigation_header_container = 2131296837;

        public static final int never = 2131296838;

        public static final int new_folder_divider_line = 2131296839;

        public static final int new_function_icon = 2131296840;

        public static final int new_function_policy_check = 2131296841;

        public static final int next_step = 2131296842;

        public static final int noScroll = 2131296843;

        public static final int no_recent_jovi_favorite_hint_1 = 2131296844;

        public static final int no_recent_jovi_favorite_hint_2 = 2131296845;

        public static final int none = 2131296846;

        public static final int normal = 2131296847;

        public static final int note = 2131296848;

        public static final int note_content = 2131296849;

        public static final int note_date = 2131296850;

        public static final int note_empty = 2131296851;

        public static final int note_fold_alarm_card = 2131296852;

        public static final int note_fold_alarm_count = 2131296853;

        public static final int note_fold_bill_card = 2131296854;

        public static final int note_fold_bill_count = 2131296855;

        public static final int note_folder_list = 2131296856;

        public static final int note_folder_list_item = 2131296857;

        public static final int note_folder_toolbar = 2131296858;

        public static final int note_layout = 2131296859;

        public static final int note_list = 2131296860;

        public static final int note_list_card_view = 2131296861;

        public static final int note_list_item = 2131296862;

        public static final int note_message_toolbar = 2131296863;

        public static final int note_message_view_toolbar = 2131296864;

        public static final int note_setting_toolbar = 2131296865;

        public static final int note_skin_grad_blue = 2131296866;

        public static final int note_skin_grad_green = 2131296867;

        public static final int note_skin_grad_purple = 2131296868;

        public static final int note_skin_grad_red = 2131296869;

        public static final int note_skin_green = 2131296870;

        public static final int note_skin_leaf = 2131296871;

        public static final int note_skin_new_boat = 2131296872;

        public static final int note_skin_new_flower = 2131296873;

        public static final int note_skin_new_leaf = 2131296874;

        public static final int note_skin_new_letter = 2131296875;

        public static final int note_skin_new_soda = 2131296876;

        public static final int note_skin_new_white = 2131296877;

        public static final int note_skin_white = 2131296878;

        public static final int note_skin_yellow = 2131296879;

        public static final int note_title = 2131296880;

        public static final int note_title_layout = 2131296881;

        public static final int note_title_toolbar = 2131296882;

        public static final int notes_edit_title_layout = 2131296883;

        public static final int notes_edit_title_view = 2131296884;

        public static final int notes_searchmovecontainer = 2131296885;

        public static final int notification_background = 2131296886;

        public static final int notification_main_column = 2131296887;

        public static final int notification_main_column_container = 2131296888;

        public static final int notify_content = 2131296889;

        public static final int notify_content_layout = 2131296890;

        public static final int notify_cover = 2131296891;

        public static final int notify_icon = 2131296892;

        public static final int notify_icon_layout = 2131296893;

        public static final int notify_icon_rom20 = 2131296894;

        public static final int notify_icon_rom30 = 2131296895;

        public static final int notify_msg = 2131296896;

        public static final int notify_pure_cover = 2131296897;

        public static final int notify_title = 2131296898;

        public static final int notify_when = 2131296899;

        public static final int off = 2131296900;

        public static final int on = 2131296901;

        public static final int onDown = 2131296902;

        public static final int onLongPress = 2131296903;

        public static final int onMove = 2131296904;

        public static final int open_note = 2131296905;

        public static final int open_note_line = 2131296906;

        public static final int open_sync = 2131296907;

        public static final int orange_btn = 2131296908;

        public static final int outline = 2131296909;

        public static final int outward = 2131296910;

        public static final int packed = 2131296911;

        public static final int parallax = 2131296912;

        public static final int parent = 2131296913;

        public static final int parentPanel = 2131296914;

        public static final int parentRelative = 2131296915;

        public static final int parent_layout = 2131296916;

        public static final int parent_matrix = 2131296917;

        public static final int password_toggle = 2131296918;

        public static final int path = 2131296919;

        public static final int pathRelative = 2131296920;

        public static final int peekHeight = 2131296921;

        public static final int pen_size = 2131296922;

        public static final int pencil = 2131296923;

        public static final int pencil_btn = 2131296924;

        public static final int percent = 2131296925;

        public static final int pic = 2131296926;

        public static final int pin = 2131296927;

        public static final int pink_btn = 2131296928;

        public static final int play_control_ptn = 2131296929;

        public static final int pm_input_label = 2131296930;

        public static final int pm_label = 2131296931;

        public static final int policy = 2131296932;

        public static final int policy_check_for_new_function = 2131296933;

        public static final int position = 2131296934;

        public static final int postLayout = 2131296935;

        public static final int pre_step = 2131296936;

        public static final int preference_icon = 2131296937;

        public static final int preview = 2131296938;

        public static final int privacy_agreement_content = 2131296939;

        public static final int progressBar = 2131296940;

        public static final int progress_circular = 2131296941;

        public static final int progress_horizontal = 2131296942;

        public static final int progress_textView = 2131296943;

        public static final int quick_entry_bar_view = 2131296944;

        public static final int quick_entry_do_alarm = 2131296945;

        public static final int quick_entry_do_alarm_icon = 2131296946;

        public static final int quick_entry_do_alarm_text = 2131296947;

        public static final int quick_entry_do_bill = 2131296948;

        public static final int quick_entry_do_bill_icon = 2131296949;

        public static final int quick_entry_do_bill_text = 2131296950;

        public static final int quick_entry_do_check_list = 2131296951;

        public static final int quick_entry_do_check_list_icon = 2131296952;

        public static final int quick_entry_do_check_list_text = 2131296953;

        public static final int quick_entry_do_scanner = 2131296954;

        public static final int quick_entry_do_scanner_icon = 2131296955;

        public static final int quick_entry_do_scanner_text = 2131296956;

        public static final int quick_entry_do_speech = 2131296957;

        public static final int quick_entry_do_speech_icon = 2131296958;

        public static final int quick_entry_do_speech_text = 2131296959;

        public static final int radial_picker = 2131296960;

        public static final int radio = 2131296961;

        public static final int ratio = 2131296962;

        public static final int read_all_text = 2131296963;

        public static final int recent_jovi_favorite_img = 2131296964;

        public static final int recent_jovi_favorite_source = 2131296965;

        public static final int recent_jovi_favorite_summary = 2131296966;

        public static final int recent_jovi_favorite_time = 2131296967;

        public static final int recently_delete_tip = 2131296968;

        public static final int record = 2131296969;

        public static final int record_layout = 2131296970;

        public static final int record_logo = 2131296971;

        public static final int record_notify_text = 2131296972;

        public static final int record_notify_title = 2131296973;

        public static final int record_view = 2131296974;

        public static final int record_voice_textview = 2131296975;

        public static final int rectangles = 2131296976;

        public static final int recycle_fun_layout = 2131296977;

        public static final int recycle_layout_stub = 2131296978;

        public static final int recycler_view = 2131296979;

        public static final int red_btn = 2131296980;

        public static final int red_dot_img = 2131296981;

        public static final int refresh = 2131296982;

        public static final int refreshLayout = 2131296983;

        public static final int relativeLayout = 2131296984;

        public static final int resourse = 2131296985;

        public static final int restart = 2131296986;

        public static final int return_btn = 2131296987;

        public static final int reverse = 2131296988;

        public static final int reverseSawtooth = 2131296989;

        public static final int right = 2131296990;

        public static final int rightToLeft = 2131296991;

        public static final int right_content = 2131296992;

        public static final int right_icon = 2131296993;

        public static final int right_side = 2131296994;

        public static final int root_layout = 2131296995;

        public static final int root_layout_bill_theme = 2131296996;

        public static final int rounded = 2131296997;

        public static final int row_index_key = 2131296998;

        public static final int save_non_transition_alpha = 2131296999;

        public static final int save_overlay_view = 2131297000;

        public static final int save_pic = 2131297001;

        public static final int save_txt = 2131297002;

        public static final int sawtooth = 2131297003;

        public static final int scale = 2131297004;

        public static final int scale_toolbar_layout = 2131297005;

        public static final int screen = 2131297006;

        public static final int scroll = 2131297007;

        public static final int scrollIndicatorDown = 2131297008;

        public static final int scrollIndicatorUp = 2131297009;

        public static final int scrollView = 2131297010;

        public static final int scrollable = 2131297011;

        public static final int scrollview = 2131297012;

        public static final int searchToolbarContainer = 2131297013;

        public static final int search_badge = 2131297014;

        public static final int search_bar = 2131297015;

        public static final int search_button = 2131297016;

        public static final int search_close_btn = 2131297017;

        public static final int search_edit_frame = 2131297018;

        public static final int search_edit_text = 2131297019;

        public static final int search_go_btn = 2131297020;

        public static final int search_mag_icon = 2131297021;

        public static final int search_plate = 2131297022;

        public static final int search_result_list = 2131297023;

        public static final int search_src_text = 2131297024;

        public static final int search_tool_bar = 2131297025;

        public static final int search_view = 2131297026;

        public static final int search_view_container = 2131297027;

        public static final int search_view_stub = 2131297028;

        public static final int search_voice_btn = 2131297029;

        public static final int searchview = 2131297030;

        public static final int seek_bar = 2131297031;

        public static final int seekbar = 2131297032;

        public static final int seekbar_big = 2131297033;

        public static final int seekbar_parent = 2131297034;

        public static final int seekbar_small = 2131297035;

        public static final int seekbar_value = 2131297036;

        public static final int select_dialog_listview = 2131297037;

        public static final int selected = 2131297038;

        public static final int selection_type = 2131297039;

        public static final int separator = 2131297040;

        public static final int set_network = 2131297041;

        public static final int settings_container = 2131297042;

        public static final int share_btn = 2131297043;

        public static final int share_date = 2131297044;

        public static final int share_pic = 2131297045;

        public static final int share_preview_toolbar = 2131297046;

        public static final int share_record = 2131297047;

        public static final int share_tail_layout = 2131297048;

        public static final int share_txt = 2131297049;

        public static final int shared_bitmap_layout = 2131297050;

        public static final int shared_by_vivo = 2131297051;

        public static final int shortcut = 2131297052;

        public static final int showCustom = 2131297053;

        public static final int showHome = 2131297054;

        public static final int showTitle = 2131297055;

        public static final int sin = 2131297056;

        public static final int sketch_card_header = 2131297057;

        public static final int sketch_card_layout = 2131297058;

        public static final int skin_and_content_layout = 2131297059;

        public static final int skin_horizontal_scrollview = 2131297060;

        public static final int skin_layout_stub = 2131297061;

        public static final int skin_selector_layout = 2131297062;

        public static final int skipCollapsed = 2131297063;

        public static final int sl_title = 2131297064;

        public static final int slide = 2131297065;

        public static final int slogan = 2131297066;

        public static final int snackbar_action = 2131297067;

        public static final int snackbar_text = 2131297068;

        public static final int snap = 2131297069;

        public static final int snapMargins = 2131297070;

        public static final int snooze_all = 2131297071;

        public static final int snooze_lable = 2131297072;

        public static final int software = 2131297073;

        public static final int spacer = 2131297074;

        public static final int speech_layout = 2131297075;

        public static final int speech_layout_stub = 2131297076;

        public static final int spinner = 2131297077;

        public static final int spline = 2131297078;

        public static final int split_action_bar = 2131297079;

        public static final int spread = 2131297080;

        public static final int spread_inside = 2131297081;

        public static final int square = 2131297082;

        public static final int src_atop = 2131297083;

        public static final int src_in = 2131297084;

        public static final int src_over = 2131297085;

        public static final int srl_classics_arrow = 2131297086;

        public static final int srl_classics_center = 2131297087;

        public static final int srl_classics_progress = 2131297088;

        public static final int srl_classics_title = 2131297089;

        public static final int srl_classics_update = 2131297090;

        public static final int stamp = 2131297091;

        public static final int stamp_or_undo_btn = 2131297092;

        public static final int stamp_thumb = 2131297093;

        public static final int standard = 2131297094;

        public static final int start = 2131297095;

        public static final int startHorizontal = 2131297096;

        public static final int startToEnd = 2131297097;

        public static final int startVertical = 2131297098;

        public static final int staticLayout = 2131297099;

        public static final int staticPostLayout = 2131297100;

        public static final int status_bar_latest_event_content = 2131297101;

        public static final int stick_top = 2131297102;

        public static final int stick_top_header_bill_view = 2131297103;

        public static final int stick_top_header_sync_tips_view = 2131297104;

        public static final int stick_top_header_view = 2131297105;

        public static final int stick_top_search_header_bill_view = 2131297106;

        public static final int stick_top_search_header_view = 2131297107;

        public static final int stop = 2131297108;

        public static final int stretch = 2131297109;

        public static final int style_button_bold = 2131297110;

        public static final int style_button_bullet = 2131297111;

        public static final int style_button_highlight = 2131297112;

        public static final int style_button_italic = 2131297113;

        public static final int style_button_number = 2131297114;

        public static final int style_button_strikethrough = 2131297115;

        public static final int style_button_underline = 2131297116;

        public static final int submenuarrow = 2131297117;

        public static final int submit_area = 2131297118;

        public static final int swipe_content = 2131297119;

        public static final int swipe_left = 2131297120;

        public static final int swipe_right = 2131297121;

        public static final int switchWidget = 2131297122;

        public static final int switch_btn = 2131297123;

        public static final int switch_date = 2131297124;

        public static final int switch_desc = 2131297125;

        public static final int switch_left_btn = 2131297126;

        public static final int switch_money = 2131297127;

        public static final int switch_right_btn = 2131297128;

        public static final int switch_title = 2131297129;

        public static final int sync_tips = 2131297130;

        public static final int tabLayout = 2131297131;

        public static final int tabMode = 2131297132;

        public static final int table = 2131297133;

        public static final int tag_accessibility_actions = 2131297134;

        public static final int tag_accessibility_clickable_spans = 2131297135;

        public static final int tag_accessibility_heading = 2131297136;

        public static final int tag_accessibility_pane_title = 2131297137;

        public static final int tag_on_apply_window_listener = 2131297138;

        public static final int tag_on_receive_content_listener = 2131297139;

        public static final int tag_on_receive_content_mime_types = 2131297140;

        public static final int tag_screen_reader_focusable = 2131297141;

        public static final int tag_state_description = 2131297142;

        public static final int tag_transition_group = 2131297143;

        public static final int tag_unhandled_key_event_manager = 2131297144;

        public static final int tag_unhandled_key_listeners = 2131297145;

        public static final int tag_window_insets_animation_callback = 2131297146;

        public static final int take_photo_textview = 2131297147;

        public static final int test_checkbox_android_button_tint = 2131297148;

        public static final int test_checkbox_app_button_tint = 2131297149;

        public static final int test_radiobutton_android_button_tint = 2131297150;

        public static final int test_radiobutton_app_button_tint = 2131297151;

        public static final int text = 2131297152;

        public static final int text2 = 2131297153;

        public static final int textEnd = 2131297154;

        public static final int textSpacerNoButtons = 2131297155;

        public static final int textSpacerNoTitle = 2131297156;

        public static final int textStart = 2131297157;

        public static final int textTop = 2131297158;

        public static final int text_input_end_icon = 2131297159;

        public static final int text_input_error_icon = 2131297160;

        public static final int text_input_start_icon = 2131297161;

        public static final int textinput_counter = 2131297162;

        public static final int textinput_error = 2131297163;

        public static final int textinput_helper_text = 2131297164;

        public static final int textinput_placeholder = 2131297165;

        public static final int textinput_prefix_text = 2131297166;

        public static final int textinput_suffix_text = 2131297167;

        public static final int thumb_image = 2131297168;

        public static final int thumb_view = 2131297169;

        public static final int time = 2131297170;

        public static final int timePicker = 2131297171;

        public static final int timePickerLayout = 2131297172;

        public static final int time_header = 2131297173;

        public static final int time_picker = 2131297174;

        public static final int time_picker_title = 2131297175;

        public static final int time_view = 2131297176;

        public static final int tips_content = 2131297177;

        public static final int tips_root = 2131297178;

        public static final int title = 2131297179;

        public static final int titleDividerNoCustom = 2131297180;

        public static final int title_check_icon = 2131297181;

        public static final int title_edit_text = 2131297182;

        public static final int title_layout = 2131297183;

        public static final int title_set_alarm = 2131297184;

        public static final int title_template = 2131297185;

        public static final int today_expenditure = 2131297186;

        public static final int today_expenditure_value = 2131297187;

        public static final int todo_list = 2131297188;

        public static final int todo_list_logo = 2131297189;

        public static final int toggle = 2131297190;

        public static final int toggle_close = 2131297191;

        public static final int toggle_mode = 2131297192;

        public static final int tool_bar_line = 2131297193;

        public static final int toolbar = 2131297194;

        public static final int toolbar_layout = 2131297195;

        public static final int top = 2131297196;

        public static final int topPanel = 2131297197;

        public static final int top_background = 2131297198;

        public static final int top_view = 2131297199;

        public static final int touch_outside = 2131297200;

        public static final int transitionToEnd = 2131297201;

        public static final int transitionToStart = 2131297202;

        public static final int transition_current_scene = 2131297203;

        public static final int transition_layout = 2131297204;

        public static final int transition_layout_save = 2131297205;

        public static final int transition_position = 2131297206;

        public static final int transition_scene_layoutid_cache = 2131297207;

        public static final int transition_transform = 2131297208;

        public static final int triangle = 2131297209;

        public static final int tuya_toolbar = 2131297210;

        public static final int tv_bbktip = 2131297211;

        public static final int tv_content = 2131297212;

        public static final int tv_note_create_time = 2131297213;

        public static final int tv_note_fold_alarm_card = 2131297214;

        public static final int tv_note_fold_bill_card = 2131297215;

        public static final int tv_note_modify_time = 2131297216;

        public static final int tv_speech_duration = 2131297217;

        public static final int tv_speech_finish = 2131297218;

        public static final int tv_speech_status = 2131297219;

        public static final int tv_tips_theme_card = 2131297220;

        public static final int unchecked = 2131297221;

        public static final int uniform = 2131297222;

        public static final int unlabeled = 2131297223;

        public static final int up = 2131297224;

        public static final int useLogo = 2131297225;

        public static final int user_protocol_toolbar = 2131297226;

        public static final int v_icon = 2131297227;

        public static final int v_right_arrow = 2131297228;

        public static final int vertical = 2131297229;

        public static final int view_line = 2131297230;

        public static final int view_note_decrypt = 2131297231;

        public static final int view_note_encrypt = 2131297232;

        public static final int view_note_reminder = 2131297233;

        public static final int view_note_skin = 2131297234;

        public static final int view_offset_helper = 2131297235;

        public static final int view_speech_animated = 2131297236;

        public static final int view_stub_empty_hint = 2131297237;

        public static final int view_title_padding = 2131297238;

        public static final int viewpager = 2131297239;

        public static final int vigour_header_top_label = 2131297240;

        public static final int visible = 2131297241;

        public static final int visible_removing_fragment_view_tag = 2131297242;

        public static final int web_layout = 2131297243;

        public static final int webview = 2131297244;

        public static final int weekly_notification_hint1 = 2131297245;

        public static final int weekly_notification_switcher = 2131297246;

        public static final int whole_background_layout = 2131297247;

        public static final int whole_layout = 2131297248;

        public static final int widget_check_content_text = 2131297249;

        public static final int widget_check_img = 2131297250;

        public static final int widget_date = 2131297251;

        public static final int widget_item_holder = 2131297252;

        public static final int widget_loading_view = 2131297253;

        public static final int widget_no_data = 2131297254;

        public static final int widget_note_list = 2131297255;

        public static final int widget_note_list_container = 2131297256;

        public static final int widget_note_locked = 2131297257;

        public static final int widget_photo_content = 2131297258;

        public static final int widget_read_all = 2131297259;

        public static final int widget_record_during = 2131297260;

        public static final int widget_record_layout = 2131297261;

        public static final int widget_record_layout_inner = 2131297262;

        public static final int widget_record_play = 2131297263;

        public static final int widget_record_title = 2131297264;

        public static final int widget_text_content = 2131297265;

        public static final int widget_title_content = 2131297266;

        public static final int withText = 2131297267;

        public static final int withinBounds = 2131297268;

        public static final int worm = 2131297269;

        public static final int wrap = 2131297270;

        public static final int wrap_content = 2131297271;

        public static final int write_list_textview = 2131297272;

        public static final int writing_brush = 2131297273;

        public static final int yellow_btn = 2131297274;

        public static final int zero_corner_chip = 2131297275;
    }
}
