package com.koushikdutta.urlimageviewhelper;

public final class R
{
    public static final class anim
    {

        public static final int blinking = 0x7f040000;
        public static final int footer_appear = 0x7f040001;
        public static final int footer_disappear = 0x7f040002;
        public static final int slide_down_activity = 0x7f040003;
        public static final int slide_out_activity = 0x7f040004;
        public static final int slide_up_activity = 0x7f040005;
    }

    public static final class attr
    {

        public static final int ptrAdapterViewBackground = 0x7f010000;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrMode = 0x7f010004;
    }

    public static final class dimen
    {

        public static final int checkmark_area = 0x7f080000;
    }

    public static final class drawable
    {

        public static final int about_bar_email = 0x7f020000;
        public static final int about_bar_facebook = 0x7f020001;
        public static final int about_bar_faq = 0x7f020002;
        public static final int about_bar_twitter = 0x7f020003;
        public static final int about_bg = 0x7f020004;
        public static final int about_ladida = 0x7f020005;
        public static final int also_by_khush = 0x7f020006;
        public static final int avatar_bg = 0x7f020007;
        public static final int avatar_circle = 0x7f020008;
        public static final int backgroundapp = 0x7f020009;
        public static final int banners_background = 0x7f02000a;
        public static final int banners_btn_close = 0x7f02000b;
        public static final int banners_free_coins = 0x7f02000c;
        public static final int banners_my_songify = 0x7f02000d;
        public static final int banners_song_store = 0x7f02000e;
        public static final int banners_winning = 0x7f02000f;
        public static final int bg = 0x7f020010;
        public static final int bgrecdark = 0x7f020011;
        public static final int bkgrnd = 0x7f020012;
        public static final int blueheart = 0x7f020013;
        public static final int bottom_bar = 0x7f020014;
        public static final int buy = 0x7f020015;
        public static final int check = 0x7f020016;
        public static final int close = 0x7f020017;
        public static final int close_button_normal = 0x7f020018;
        public static final int close_button_pressed = 0x7f020019;
        public static final int container_deselected = 0x7f02001a;
        public static final int container_selected = 0x7f02001b;
        public static final int default_video_poster = 0x7f02001c;
        public static final int delete_button_state = 0x7f02001d;
        public static final int email = 0x7f02001e;
        public static final int email_selected = 0x7f02001f;
        public static final int email_share_state = 0x7f020020;
        public static final int facebook_icon = 0x7f020021;
        public static final int facebook_icon_selected = 0x7f020022;
        public static final int facebook_share_state = 0x7f020023;
        public static final int forward = 0x7f020024;
        public static final int forward_selected = 0x7f020025;
        public static final int free_style = 0x7f020026;
        public static final int get_it = 0x7f020027;
        public static final int go_button_selected = 0x7f020028;
        public static final int grey_avatar = 0x7f020029;
        public static final int greygradientbar = 0x7f02002a;
        public static final int headphone = 0x7f02002b;
        public static final int heart_mini = 0x7f02002c;
        public static final int help_button = 0x7f02002d;
        public static final int ic_download_misc_file_type = 0x7f02002e;
        public static final int ic_launcher = 0x7f02002f;
        public static final int ic_menu_desk_clock = 0x7f020030;
        public static final int icon = 0x7f020031;
        public static final int icon_24_monochrome = 0x7f020032;
        public static final int leftarrow = 0x7f020033;
        public static final int lightgreypanel = 0x7f020034;
        public static final int like_taped = 0x7f020035;
        public static final int mail_icon = 0x7f020036;
        public static final int mail_icon_selected = 0x7f020037;
        public static final int main_bar_bottom = 0x7f020038;
        public static final int main_bg = 0x7f020039;
        public static final int main_btn_back = 0x7f02003a;
        public static final int main_btn_back_winning = 0x7f02003b;
        public static final int main_divider = 0x7f02003c;
        public static final int main_progressbar = 0x7f02003d;
        public static final int main_tap_to_record = 0x7f02003e;
        public static final int main_toggle_rec = 0x7f02003f;
        public static final int main_top_bar = 0x7f020040;
        public static final int mini_pause_button = 0x7f020041;
        public static final int mini_play_button = 0x7f020042;
        public static final int my_songify_arrow_lit = 0x7f020043;
        public static final int my_songify_bottom_bar = 0x7f020044;
        public static final int my_songify_delete_btn = 0x7f020045;
        public static final int my_songify_delete_btn_disabled = 0x7f020046;
        public static final int my_songify_share_btn = 0x7f020047;
        public static final int my_songify_share_btn_disabled = 0x7f020048;
        public static final int mysong_bg = 0x7f020049;
        public static final int mysong_blue_line = 0x7f02004a;
        public static final int mysong_button = 0x7f02004b;
        public static final int mysong_button_selected = 0x7f02004c;
        public static final int mysong_list_bg = 0x7f02004d;
        public static final int mysong_main_button = 0x7f02004e;
        public static final int off_button_full = 0x7f02004f;
        public static final int on_button_1 = 0x7f020050;
        public static final int on_button_full = 0x7f020051;
        public static final int pause = 0x7f020052;
        public static final int pause_center = 0x7f020053;
        public static final int pause_full_button = 0x7f020054;
        public static final int play_center = 0x7f020055;
        public static final int play_full_button = 0x7f020056;
        public static final int playback_center_tap = 0x7f020057;
        public static final int playback_resongify = 0x7f020058;
        public static final int playback_resongify_selected = 0x7f020059;
        public static final int playback_resongify_state = 0x7f02005a;
        public static final int playback_save = 0x7f02005b;
        public static final int playback_save_selected = 0x7f02005c;
        public static final int playback_style = 0x7f02005d;
        public static final int playback_tap = 0x7f02005e;
        public static final int pop_up_window = 0x7f02005f;
        public static final int pulltorefresh_down_arrow = 0x7f020060;
        public static final int pulltorefresh_up_arrow = 0x7f020061;
        public static final int recent_line = 0x7f020062;
        public static final int recent_line_continuation = 0x7f020063;
        public static final int recent_row = 0x7f020064;
        public static final int redflag = 0x7f020065;
        public static final int redplay = 0x7f020066;
        public static final int refresh = 0x7f020067;
        public static final int resongify_button = 0x7f020068;
        public static final int resongify_button_selected = 0x7f020069;
        public static final int resongify_button_state = 0x7f02006a;
        public static final int rightarrow = 0x7f02006b;
        public static final int ringtone = 0x7f02006c;
        public static final int ringtone_selected = 0x7f02006d;
        public static final int ringtone_share_state = 0x7f02006e;
        public static final int save_icon = 0x7f02006f;
        public static final int save_icon_selected = 0x7f020070;
        public static final int save_share_state = 0x7f020071;
        public static final int share_button_state = 0x7f020072;
        public static final int sms = 0x7f020073;
        public static final int sms_selected = 0x7f020074;
        public static final int sms_share_state = 0x7f020075;
        public static final int song_store_bar_credit_left = 0x7f020076;
        public static final int song_store_bar_credit_right = 0x7f020077;
        public static final int song_store_btn_free_coins = 0x7f020078;
        public static final int songbar = 0x7f020079;
        public static final int songify_logo = 0x7f02007a;
        public static final int songify_splash = 0x7f02007b;
        public static final int songpreview_abuse = 0x7f02007c;
        public static final int songpreview_like = 0x7f02007d;
        public static final int songpreview_next = 0x7f02007e;
        public static final int songpreview_playback = 0x7f02007f;
        public static final int songpreview_share = 0x7f020080;
        public static final int stopbutton = 0x7f020081;
        public static final int style_row = 0x7f020082;
        public static final int style_row_selected = 0x7f020083;
        public static final int styles_button = 0x7f020084;
        public static final int styles_button_selected = 0x7f020085;
        public static final int styles_main_button = 0x7f020086;
        public static final int tap_to_record = 0x7f020087;
        public static final int tap_to_stop = 0x7f020088;
        public static final int top_bar = 0x7f020089;
        public static final int top_five = 0x7f02008a;
        public static final int top_five_continuation = 0x7f02008b;
        public static final int try_it = 0x7f02008c;
        public static final int twitter_icon = 0x7f02008d;
        public static final int twitter_icon_selected = 0x7f02008e;
        public static final int twitter_share_state = 0x7f02008f;
        public static final int unleftarrow = 0x7f020090;
        public static final int unrightarrow = 0x7f020091;
        public static final int whiteflag = 0x7f020092;
        public static final int whiteheart = 0x7f020093;
        public static final int winning_bar_top1 = 0x7f020094;
        public static final int winning_bar_top1_continuation = 0x7f020095;
        public static final int winning_bar_top_rest = 0x7f020096;
        public static final int winning_btn_like = 0x7f020097;
        public static final int winning_btn_like_lit = 0x7f020098;
        public static final int winning_button = 0x7f020099;
        public static final int winning_button_selected = 0x7f02009a;
        public static final int winning_main_button = 0x7f02009b;
        public static final int winning_number_2 = 0x7f02009c;
        public static final int winning_number_3 = 0x7f02009d;
        public static final int winning_number_4 = 0x7f02009e;
        public static final int winning_number_5 = 0x7f02009f;
    }

    public static final class id
    {

        public static final int aboutLadida = 0x7f09000a;
        public static final int adView = 0x7f09005e;
        public static final int appIcon = 0x7f090064;
        public static final int avatarPanel = 0x7f090083;
        public static final int avatarPicture = 0x7f090084;
        public static final int avatarPicture2 = 0x7f09008a;
        public static final int avatarPicture3 = 0x7f09008c;
        public static final int backToMain = 0x7f090005;
        public static final int bgRecord = 0x7f09002d;
        public static final int blinkTextRec = 0x7f090035;
        public static final int both = 0x7f090002;
        public static final int bottomBar = 0x7f09000e;
        public static final int bottomBarCoinsLeft = 0x7f09000f;
        public static final int bottomBarCoinsRight = 0x7f090015;
        public static final int bottomBarStylesLeft = 0x7f090076;
        public static final int bottomBarStylesRight = 0x7f090077;
        public static final int bottomPanel = 0x7f09005c;
        public static final int browserBackButton = 0x7f090038;
        public static final int browserCloseButton = 0x7f09003b;
        public static final int browserForwardButton = 0x7f090039;
        public static final int browserRefreshButton = 0x7f09003a;
        public static final int butMySong = 0x7f090031;
        public static final int butStyles = 0x7f090033;
        public static final int butWinning = 0x7f090032;
        public static final int buttonAbuse = 0x7f090060;
        public static final int buttonBuy = 0x7f090019;
        public static final int buttonDelete = 0x7f090044;
        public static final int buttonGetIt = 0x7f09002a;
        public static final int buttonLiked = 0x7f09005f;
        public static final int buttonNextSong = 0x7f090063;
        public static final int buttonPlayPause = 0x7f090062;
        public static final int buttonShare = 0x7f090043;
        public static final int buttonTryIt = 0x7f09002b;
        public static final int centerImage = 0x7f090030;
        public static final int centerPanelBar = 0x7f090013;
        public static final int centerPanelBar1 = 0x7f090088;
        public static final int centerPanelBar2 = 0x7f090089;
        public static final int centerPanelBar3 = 0x7f09008b;
        public static final int centerPanelBarw = 0x7f090011;
        public static final int centerPlay = 0x7f09004b;
        public static final int coinCount = 0x7f090014;
        public static final int coinsFreeText = 0x7f090018;
        public static final int coinsPackTitle = 0x7f090017;
        public static final int countLikes = 0x7f090058;
        public static final int date_ordered_list = 0x7f09001a;
        public static final int description = 0x7f090067;
        public static final int deselect_all = 0x7f09001f;
        public static final int download_checkbox = 0x7f090020;
        public static final int download_icon = 0x7f090021;
        public static final int download_menu_sort_by_date = 0x7f09008f;
        public static final int download_menu_sort_by_size = 0x7f09008e;
        public static final int download_progress = 0x7f090023;
        public static final int download_title = 0x7f090022;
        public static final int emailFaq = 0x7f090006;
        public static final int emailShare = 0x7f09004c;
        public static final int emailUs = 0x7f090007;
        public static final int empty = 0x7f09001c;
        public static final int facebookUs = 0x7f090008;
        public static final int firstPanelBar = 0x7f090081;
        public static final int gridView1 = 0x7f090071;
        public static final int gridWin = 0x7f090080;
        public static final int gridview = 0x7f090003;
        public static final int helpButton = 0x7f09002c;
        public static final int imageView1 = 0x7f09004f;
        public static final int imgEarnFree = 0x7f090016;
        public static final int imgNumber = 0x7f09008d;
        public static final int labelLikes = 0x7f090046;
        public static final int last_modified_date = 0x7f090024;
        public static final int layout_root = 0x7f090027;
        public static final int leftPanelBar = 0x7f090010;
        public static final int likesButton = 0x7f090086;
        public static final int likesCount = 0x7f090085;
        public static final int likesImage = 0x7f090045;
        public static final int linearLayout1 = 0x7f090037;
        public static final int listCoins = 0x7f09000d;
        public static final int listStyles = 0x7f090075;
        public static final int loadingSpinner = 0x7f09005d;
        public static final int mLine = 0x7f090041;
        public static final int miniHeart = 0x7f090057;
        public static final int msgDescription = 0x7f090029;
        public static final int msgTitle = 0x7f090028;
        public static final int mySongBanner = 0x7f09003e;
        public static final int mySongTopBar = 0x7f09003d;
        public static final int mySongTopBarCloseButton = 0x7f09003f;
        public static final int paused_text = 0x7f090069;
        public static final int play = 0x7f09004a;
        public static final int playButton = 0x7f09006b;
        public static final int profilePicture = 0x7f090012;
        public static final int progressBar = 0x7f090034;
        public static final int progress_bar = 0x7f090068;
        public static final int progress_indicator = 0x7f09007c;
        public static final int progress_text = 0x7f090065;
        public static final int pullDownFromTop = 0x7f090000;
        public static final int pullUpFromBottom = 0x7f090001;
        public static final int pull_to_refresh_image = 0x7f090054;
        public static final int pull_to_refresh_progress = 0x7f090053;
        public static final int pull_to_refresh_sub_text = 0x7f090052;
        public static final int pull_to_refresh_text = 0x7f090051;
        public static final int reSongify = 0x7f090049;
        public static final int recentLine = 0x7f090087;
        public static final int relativeLayout1 = 0x7f090036;
        public static final int rightBarRelative = 0x7f090061;
        public static final int ringtoneShare = 0x7f09004e;
        public static final int sHeader = 0x7f090070;
        public static final int saveShare = 0x7f090050;
        public static final int searchBar = 0x7f09007f;
        public static final int secondPanelBar = 0x7f090082;
        public static final int selection_delete = 0x7f09001e;
        public static final int selection_menu = 0x7f09001d;
        public static final int size_ordered_list = 0x7f09001b;
        public static final int size_text = 0x7f090026;
        public static final int smsShare = 0x7f09004d;
        public static final int songAuthor = 0x7f09005a;
        public static final int songDate = 0x7f090048;
        public static final int songInfoBar = 0x7f090056;
        public static final int songName = 0x7f090055;
        public static final int songPicture = 0x7f09005b;
        public static final int songStyle = 0x7f090059;
        public static final int songTitle = 0x7f090047;
        public static final int songsList = 0x7f090040;
        public static final int status_text = 0x7f090025;
        public static final int styleAuthor = 0x7f09006d;
        public static final int styleProgressBar = 0x7f09006e;
        public static final int styleRow = 0x7f09006a;
        public static final int styleTitle = 0x7f09006c;
        public static final int stylesBanner = 0x7f090073;
        public static final int stylesTopBar = 0x7f090072;
        public static final int stylesTopBarCloseButton = 0x7f090074;
        public static final int tapJoyOffers = 0x7f09007b;
        public static final int tapToRecord = 0x7f09002e;
        public static final int tapToRecordLabel = 0x7f09002f;
        public static final int tapjoyTopBar = 0x7f090078;
        public static final int tapjoyTopBarCloseButton = 0x7f090079;
        public static final int textProgressInit = 0x7f09006f;
        public static final int textTitle = 0x7f09000c;
        public static final int title = 0x7f090066;
        public static final int topBar = 0x7f09000b;
        public static final int twitterUs = 0x7f090009;
        public static final int userNameLabel = 0x7f090042;
        public static final int webView = 0x7f09003c;
        public static final int webview = 0x7f090004;
        public static final int winningBanner = 0x7f09007a;
        public static final int winningTopBar = 0x7f09007d;
        public static final int winningTopBarCloseButton = 0x7f09007e;
    }

    public static final class layout
    {

        public static final int about = 0x7f030000;
        public static final int coins = 0x7f030001;
        public static final int coins_row = 0x7f030002;
        public static final int download_list = 0x7f030003;
        public static final int download_list_item = 0x7f030004;
        public static final int imessagepopup = 0x7f030005;
        public static final int list_group_header = 0x7f030006;
        public static final int main = 0x7f030007;
        public static final int mraid_browser = 0x7f030008;
        public static final int mysong = 0x7f030009;
        public static final int mysong_row = 0x7f03000a;
        public static final int mysong_row_selected = 0x7f03000b;
        public static final int playback = 0x7f03000c;
        public static final int pull_to_refresh_header = 0x7f03000d;
        public static final int songpreview = 0x7f03000e;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f03000f;
        public static final int style_download = 0x7f030010;
        public static final int style_header = 0x7f030011;
        public static final int style_row = 0x7f030012;
        public static final int style_row_empty = 0x7f030013;
        public static final int styles = 0x7f030014;
        public static final int tapjoy_topbar = 0x7f030015;
        public static final int video_loading_progress = 0x7f030016;
        public static final int winning = 0x7f030017;
        public static final int winning_row_first = 0x7f030018;
        public static final int winning_row_grid = 0x7f030019;
        public static final int winning_row_second = 0x7f03001a;
    }

    public static final class menu
    {

        public static final int download_ui_menu = 0x7f0a0000;
    }

    public static final class raw
    {

        public static final int mraid = 0x7f050000;
    }

    public static final class string
    {

        public static final int aboutButtons = 0x7f060047;
        public static final int aboutTitle = 0x7f060043;
        public static final int app_name = 0x7f060036;
        public static final int button_cancel_download = 0x7f060015;
        public static final int button_queue_for_wifi = 0x7f060014;
        public static final int button_start_now = 0x7f060016;
        public static final int cancel_running_download = 0x7f060033;
        public static final int coinsTitle = 0x7f060045;
        public static final int delete_download = 0x7f06002f;
        public static final int deselect_all = 0x7f060035;
        public static final int dialog_cannot_resume = 0x7f06002a;
        public static final int dialog_failed_body = 0x7f060022;
        public static final int dialog_file_already_exists = 0x7f06002b;
        public static final int dialog_file_missing_body = 0x7f060027;
        public static final int dialog_insufficient_space_on_cache = 0x7f060029;
        public static final int dialog_insufficient_space_on_external = 0x7f060028;
        public static final int dialog_media_not_found = 0x7f06002c;
        public static final int dialog_paused_body = 0x7f060024;
        public static final int dialog_queued_body = 0x7f060026;
        public static final int dialog_running_body = 0x7f060023;
        public static final int dialog_title_not_available = 0x7f060021;
        public static final int dialog_title_queued_body = 0x7f060025;
        public static final int download_error = 0x7f060020;
        public static final int download_menu_sort_by_date = 0x7f06001b;
        public static final int download_menu_sort_by_size = 0x7f06001a;
        public static final int download_no_application_title = 0x7f06002d;
        public static final int download_paused = 0x7f06001e;
        public static final int download_queued = 0x7f06001c;
        public static final int download_running = 0x7f06001d;
        public static final int download_success = 0x7f06001f;
        public static final int download_title = 0x7f060017;
        public static final int download_unknown_title = 0x7f06000a;
        public static final int hello = 0x7f060037;
        public static final int keep_queued_download = 0x7f060032;
        public static final int mainRecordingText = 0x7f060048;
        public static final int market_place = 0x7f060040;
        public static final int missing_title = 0x7f060019;
        public static final int mySongTitle = 0x7f060041;
        public static final int no_downloads = 0x7f060018;
        public static final int notification_download_complete = 0x7f06000d;
        public static final int notification_download_failed = 0x7f06000e;
        public static final int notification_filename_extras = 0x7f06000c;
        public static final int notification_filename_separator = 0x7f06000b;
        public static final int notification_need_wifi_for_size = 0x7f06000f;
        public static final int pause_download = 0x7f060030;
        public static final int permdesc_accessAllDownloads = 0x7f060009;
        public static final int permdesc_downloadCacheNonPurgeable = 0x7f060007;
        public static final int permdesc_downloadCompletedIntent = 0x7f060005;
        public static final int permdesc_downloadManager = 0x7f060001;
        public static final int permdesc_downloadManagerAdvanced = 0x7f060003;
        public static final int permlab_accessAllDownloads = 0x7f060008;
        public static final int permlab_downloadCacheNonPurgeable = 0x7f060006;
        public static final int permlab_downloadCompletedIntent = 0x7f060004;
        public static final int permlab_downloadManager = 0x7f060000;
        public static final int permlab_downloadManagerAdvanced = 0x7f060002;
        public static final int play_store = 0x7f060038;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f06003d;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f06003f;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f06003e;
        public static final int pull_to_refresh_pull_label = 0x7f06003a;
        public static final int pull_to_refresh_refreshing_label = 0x7f06003c;
        public static final int pull_to_refresh_release_label = 0x7f06003b;
        public static final int remove_download = 0x7f06002e;
        public static final int resume_download = 0x7f060031;
        public static final int retry_download = 0x7f060034;
        public static final int searchHint = 0x7f060046;
        public static final int stylesTitle = 0x7f060044;
        public static final int uninitialised_store = 0x7f060039;
        public static final int wifi_recommended_body = 0x7f060013;
        public static final int wifi_recommended_title = 0x7f060012;
        public static final int wifi_required_body = 0x7f060011;
        public static final int wifi_required_title = 0x7f060010;
        public static final int winningTitle = 0x7f060042;
    }

    public static final class style
    {

        public static final int CustomDialogTheme = 0x7f070001;
        public static final int Theme_SongifyThemes = 0x7f070002;
        public static final int Theme_Translucent = 0x7f070000;
    }

    public static final class styleable
    {

        public static final int PullToRefresh[] = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrMode = 4;


        public styleable()
        {
        }
    }


    public R()
    {
    }
}
