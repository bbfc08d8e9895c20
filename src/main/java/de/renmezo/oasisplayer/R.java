package de.renmezo.oasisplayer;

public final class R {
  private R() {}

  public static final class attr {

    public static final int ageRestrictionLabel = 0x7f010031;

    public static final int disable_fullscreen_handling = 0x7f0101d8;

    public static final int enter_fullscreen_on_landscape = 0x7f010210;

    public static final int enter_landscape_on_fullscreen = 0x7f010211;

    public static final int hide_delay = 0x7f010289;

    public static final int image_ratio = 0x7f0102a8;

    public static final int isOasisTheme = 0x7f0102b7;

    public static final int keep_screen_on_during_playback = 0x7f0102d8;

    public static final int markerDrawable = 0x7f01034b;

    public static final int oasisAdInfoIcon = 0x7f0103e5;

    public static final int oasisBottomContainerPeekHeight = 0x7f0103e6;

    public static final int oasisCloseIcon = 0x7f0103e7;

    public static final int oasisControlsBackgroundColor = 0x7f0103e8;

    public static final int oasisControlsMenuColor = 0x7f0103e9;

    public static final int oasisControlsMenuHeaderColor = 0x7f0103ea;

    public static final int oasisDisclaimerViewStyle = 0x7f0103eb;

    public static final int oasisErrorBackgroundColor = 0x7f0103ec;

    public static final int oasisErrorMessageBackgroundColor = 0x7f0103ed;

    public static final int oasisErrorTextColor = 0x7f0103ee;

    public static final int oasisInfoBackgroundColor = 0x7f0103ef;

    public static final int oasisMenuType = 0x7f0103f0;

    public static final int oasisPlaylistCellStyle = 0x7f0103f1;

    public static final int oasisPlaylistItemBackgroundColor = 0x7f0103f2;

    public static final int oasisPlaylistItemBorderColor = 0x7f0103f3;

    public static final int oasisPlaylistItemForeground = 0x7f0103f4;

    public static final int oasisPlaylistItemSpacing = 0x7f0103f5;

    public static final int oasisPlaylistItemSubtitleColor = 0x7f0103f6;

    public static final int oasisPlaylistItemTitleColor = 0x7f0103f7;

    public static final int oasisPrimaryColor = 0x7f0103f8;

    public static final int oasisSecondaryColor = 0x7f0103f9;

    public static final int oasisShareIcon = 0x7f0103fa;

    public static final int oasisSubtitleIcon = 0x7f0103fb;

    public static final int oasisTeaserItemStyle = 0x7f0103fc;

    public static final int oasisTheme = 0x7f0103fd;

    public static final int oasisTimelineAdMarkerColor = 0x7f0103fe;

    public static final int oasisTimelineAdMarkerDrawable = 0x7f0103ff;

    public static final int oasisTimelineBackgroundColor = 0x7f010400;

    public static final int oasisTimelineHeight = 0x7f010401;

    public static final int oasisTimelineLabelPrimary = 0x7f010402;

    public static final int oasisTimelineLabelSecondary = 0x7f010403;

    public static final int oasisTimelineMarginBottom = 0x7f010404;

    public static final int oasisTimelineProgressDrawable = 0x7f010405;

    public static final int oasisTimelineThumb = 0x7f010406;

    public static final int oasisVideoCellImageRatio = 0x7f010407;

    public static final int oasisVideoCellStyle = 0x7f010408;

    public static final int oasisVideoPositionMarginBottom = 0x7f010409;

    public static final int resize_mode = 0x7f010467;

    public static final int show_default_controls = 0x7f01049f;

    public static final int subtitle_text_size = 0x7f0104f1;

    public static final int title_text_size = 0x7f010590;

    private attr() {}
  }

  public static final class bool {

    public static final int isTablet = 0x7f030007;

    private bool() {}
  }

  public static final class color {

    public static final int age_rating_background = 0x7f04001b;

    public static final int black = 0x7f040022;

    public static final int black_10 = 0x7f040023;

    public static final int black_50 = 0x7f040024;

    public static final int black_90 = 0x7f040025;

    public static final int black_clay = 0x7f040026;

    public static final int button_color_selector = 0x7f040031;

    public static final int gray_slate = 0x7f040097;

    public static final int info_label_background_color = 0x7f04009a;

    public static final int menu_separator_background = 0x7f0402ef;

    public static final int oasisErrorTextColor = 0x7f04033b;

    public static final int oasisInfoBackgroundColor = 0x7f04033c;

    public static final int oasisInfoTextColor = 0x7f04033d;

    public static final int oasisTvButtonBackgroundColor = 0x7f04033e;

    public static final int oasis_mini_controls_background = 0x7f040340;

    public static final int oasis_mini_controls_subtitle_color = 0x7f040341;

    public static final int oasis_mini_controls_title_color = 0x7f040342;

    public static final int playlist_item_border = 0x7f040343;

    public static final int recommendationsBackgroundColor = 0x7f040350;

    public static final int red = 0x7f040351;

    public static final int shark = 0x7f040358;

    public static final int skip_background = 0x7f040359;

    public static final int transparent = 0x7f040364;

    public static final int white = 0x7f040367;

    public static final int white_05 = 0x7f040368;

    public static final int white_16 = 0x7f040369;

    public static final int white_60 = 0x7f04036a;

    public static final int white_64 = 0x7f04036b;

    public static final int white_74 = 0x7f04036c;

    public static final int white_87 = 0x7f04036d;

    public static final int white_90 = 0x7f04036e;

    private color() {}
  }

  public static final class dimen {

    public static final int action_bar_height = 0x7f050051;

    public static final int action_bar_icon_size = 0x7f050052;

    public static final int ad_info_btn_size = 0x7f050053;

    public static final int ad_info_btn_top = 0x7f050054;

    public static final int age_restriction_label_size = 0x7f050055;

    public static final int base_padding = 0x7f050057;

    public static final int disclamer_font_size_large = 0x7f0500be;

    public static final int disclamer_font_size_medium = 0x7f0500bf;

    public static final int disclamer_font_size_small = 0x7f0500c0;

    public static final int disclamer_font_size_tv = 0x7f0500c1;

    public static final int disclamer_padding_large = 0x7f0500c2;

    public static final int disclamer_padding_medium = 0x7f0500c3;

    public static final int disclamer_padding_small = 0x7f0500c4;

    public static final int disclamer_padding_tv = 0x7f0500c5;

    public static final int disclamer_width_large = 0x7f0500c6;

    public static final int disclamer_width_medium = 0x7f0500c7;

    public static final int disclamer_width_small = 0x7f0500c8;

    public static final int disclamer_width_tv = 0x7f0500c9;

    public static final int double_padding = 0x7f0500ca;

    public static final int font_size_small = 0x7f0500f1;

    public static final int fullscreen_icon_size = 0x7f0500f2;

    public static final int gradient_max_height = 0x7f0500f3;

    public static final int half_padding = 0x7f0500f4;

    public static final int info_label_size = 0x7f0500fc;

    public static final int jump_button_size = 0x7f050100;

    public static final int jump_controls_text_size = 0x7f050101;

    public static final int live_adv_text_size = 0x7f050102;

    public static final int loading_spinner_size = 0x7f050103;

    public static final int margin_bottom_live = 0x7f050282;

    public static final int menu_cell_height = 0x7f0502ac;

    public static final int menu_window_width = 0x7f0502ad;

    public static final int oasisTimelineMarginBottom = 0x7f050392;

    public static final int oasis_bottom_container_collapse_button_height = 0x7f050393;

    public static final int oasis_mini_controls_subtitle_size = 0x7f050394;

    public static final int oasis_mini_controls_title_size = 0x7f050395;

    public static final int oasis_playlist_item_spacing = 0x7f050396;

    public static final int oasis_seek_bar_progress_corner_radius = 0x7f050397;

    public static final int oasis_seek_bar_progress_height = 0x7f050398;

    public static final int oasis_seek_bar_progress_unfocused_height = 0x7f050399;

    public static final int padding_small = 0x7f05039a;

    public static final int pause_bar_distance = 0x7f05039b;

    public static final int pause_bar_height = 0x7f05039c;

    public static final int pause_bar_width = 0x7f05039d;

    public static final int play_buttons_area_max_width = 0x7f05039e;

    public static final int play_pause_button_size = 0x7f05039f;

    public static final int progress_bar_admarker_size = 0x7f0503a7;

    public static final int progress_bar_thumb_size = 0x7f0503a8;

    public static final int recommendation_height = 0x7f0503a9;

    public static final int recommendation_horizontal_spacing = 0x7f0503aa;

    public static final int recommendation_picture_ratio = 0x7f0503ab;

    public static final int recommendation_play_size = 0x7f0503ac;

    public static final int recommendation_play_timer_size = 0x7f0503ad;

    public static final int recommendation_progress_radius = 0x7f0503ae;

    public static final int recommendation_subtitle_size = 0x7f0503af;

    public static final int recommendation_title_size = 0x7f0503b0;

    public static final int recommendation_vertical_spacing = 0x7f0503b1;

    public static final int recommendation_width = 0x7f0503b2;

    public static final int thumbnail_border_size = 0x7f0503b3;

    public static final int thumbnail_card_elevation = 0x7f0503b4;

    public static final int thumbnail_corner_radius = 0x7f0503b5;

    public static final int thumbnail_width = 0x7f0503b6;

    public static final int thumbnail_width_with_padding = 0x7f0503b7;

    public static final int timestamp_text_size = 0x7f0503b8;

    public static final int title_bar_height = 0x7f0503b9;

    public static final int title_bar_offset = 0x7f0503ba;

    public static final int title_icon_size = 0x7f0503bb;

    public static final int title_label_size = 0x7f0503bc;

    public static final int title_logo_padding = 0x7f0503bd;

    public static final int title_logo_size = 0x7f0503be;

    public static final int top_gradient_height = 0x7f0503c7;

    public static final int top_margin_large = 0x7f0503c8;

    public static final int top_margin_medium = 0x7f0503c9;

    public static final int top_margin_small = 0x7f0503ca;

    public static final int top_margin_tv = 0x7f0503cb;

    private dimen() {}
  }

  public static final class drawable {

    public static final int ad_preview_bg = 0x7f06007d;

    public static final int age_rating_background = 0x7f06007e;

    public static final int bg_gradient = 0x7f060083;

    public static final int card_border = 0x7f06008c;

    public static final int circle_background = 0x7f0600c5;

    public static final int circular_progress = 0x7f0600c6;

    public static final int disclamer_background = 0x7f0600e6;

    public static final int error_message_background = 0x7f0600e8;

    public static final int ic_arrow_down = 0x7f06013c;

    public static final int ic_back_to_live = 0x7f060140;

    public static final int ic_base = 0x7f060141;

    public static final int ic_debug = 0x7f06014c;

    public static final int ic_dot = 0x7f06014f;

    public static final int ic_external = 0x7f060150;

    public static final int ic_fullscreen = 0x7f060151;

    public static final int ic_fullscreen_exit = 0x7f060152;

    public static final int ic_icons_back = 0x7f060173;

    public static final int ic_icons_check_mark = 0x7f060174;

    public static final int ic_icons_chevron_right = 0x7f060175;

    public static final int ic_icons_close = 0x7f060176;

    public static final int ic_illustrations_sad = 0x7f060177;

    public static final int ic_info = 0x7f060178;

    public static final int ic_jump_back = 0x7f060179;

    public static final int ic_jump_for = 0x7f06017a;

    public static final int ic_language = 0x7f06017c;

    public static final int ic_live_not_on_edge = 0x7f06017f;

    public static final int ic_live_on_edge = 0x7f060180;

    public static final int ic_more = 0x7f06018a;

    public static final int ic_oasis_tv_back = 0x7f060212;

    public static final int ic_pause = 0x7f060213;

    public static final int ic_play = 0x7f060214;

    public static final int ic_playlist = 0x7f060215;

    public static final int ic_replay = 0x7f060216;

    public static final int ic_share = 0x7f060218;

    public static final int ic_skip_next = 0x7f060219;

    public static final int ic_skip_previous = 0x7f06021a;

    public static final int ic_subtitles_off = 0x7f06021c;

    public static final int ic_subtitles_on = 0x7f06021d;

    public static final int ic_unmute = 0x7f06021f;

    public static final int info_label_background = 0x7f060228;

    public static final int live_animation = 0x7f06022a;

    public static final int menu_rounded_dialog = 0x7f060249;

    public static final int menu_rounded_dialog_dark = 0x7f06024a;

    public static final int oasis_ic_notification = 0x7f06029c;

    public static final int oasis_mini_controls_progress = 0x7f06029d;

    public static final int oasis_seek_bar = 0x7f06029e;

    public static final int oasis_seek_bar_ad_marker = 0x7f06029f;

    public static final int radio_animation = 0x7f0602ca;

    public static final int rec_duration_background = 0x7f0602cb;

    public static final int ripple = 0x7f0602cc;

    public static final int ripple_bg_selected = 0x7f0602cd;

    public static final int ripple_rect = 0x7f0602ce;

    public static final int seekbar_thumb = 0x7f0602cf;

    public static final int skip_bg_selected_left = 0x7f0602d1;

    public static final int skip_bg_selected_right = 0x7f0602d2;

    public static final int subtitle_button = 0x7f0602d4;

    public static final int thumbnail = 0x7f0602d7;

    private drawable() {}
  }

  public static final class font {

    public static final int montserrat = 0x7f070000;

    public static final int montserrat_bold = 0x7f070001;

    public static final int montserrat_bold_italic = 0x7f070002;

    public static final int montserrat_italic = 0x7f070003;

    public static final int montserrat_regular = 0x7f070004;

    private font() {}
  }

  public static final class id {

    public static final int BOTTOM_SHEET = 0x7f080002;

    public static final int POPUP = 0x7f080008;

    public static final int actionBarButtonList = 0x7f080033;

    public static final int actionListView = 0x7f080036;

    public static final int action_menu = 0x7f080046;

    public static final int adCountdown = 0x7f080051;

    public static final int adCountdownTime = 0x7f080052;

    public static final int adFullscreenButton = 0x7f080053;

    public static final int adNumberInRollLabel = 0x7f080054;

    public static final int adPlayingLabel = 0x7f080055;

    public static final int adProgress = 0x7f080056;

    public static final int adRemainingDurationLabel = 0x7f080057;

    public static final int ageRestriction = 0x7f080062;

    public static final int ageRestrictionTag = 0x7f080063;

    public static final int arrow = 0x7f080070;

    public static final int backToLiveButton = 0x7f080078;

    public static final int bottom = 0x7f080087;

    public static final int bottom_container = 0x7f080088;

    public static final int bottom_sheet = 0x7f080089;

    public static final int cardView = 0x7f0800a1;

    public static final int card_view = 0x7f0800a3;

    public static final int chromecastButton = 0x7f0800cb;

    public static final int close = 0x7f0800d2;

    public static final int closeButton = 0x7f0800d3;

    public static final int closeRecommendations = 0x7f0800d4;

    public static final int collapse_button = 0x7f0800d9;

    public static final int container = 0x7f0800df;

    public static final int controlsBarrier = 0x7f0800e7;

    public static final int coordinator = 0x7f0800e8;

    public static final int cutinContainer = 0x7f0800f0;

    public static final int detail = 0x7f0800fe;

    public static final int duration = 0x7f080112;

    public static final int errorImage = 0x7f080123;

    public static final int errorMessage = 0x7f080124;

    public static final int errorTitle = 0x7f080125;

    public static final int fit = 0x7f080161;

    public static final int fixed_height = 0x7f080168;

    public static final int fixed_width = 0x7f080169;

    public static final int focus_catcher = 0x7f08016c;

    public static final int fullscreenButton = 0x7f080172;

    public static final int guideline = 0x7f08017d;

    public static final int header = 0x7f08017e;

    public static final int icon = 0x7f080187;

    public static final int image = 0x7f08018f;

    public static final int infoLabel = 0x7f08019a;

    public static final int jumpBack = 0x7f0801a4;

    public static final int jumpBackIcon = 0x7f0801a5;

    public static final int jumpBackText = 0x7f0801a6;

    public static final int jumpControls = 0x7f0801a7;

    public static final int jumpForward = 0x7f0801a8;

    public static final int jumpForwardIcon = 0x7f0801a9;

    public static final int jumpForwardText = 0x7f0801aa;

    public static final int left = 0x7f0801af;

    public static final int leftButton = 0x7f0801b0;

    public static final int liveIcon = 0x7f0801ba;

    public static final int liveIndicator = 0x7f0801bb;

    public static final int liveLabel = 0x7f0801bc;

    public static final int loadingSpinner = 0x7f0801c1;

    public static final int menuList = 0x7f0801e1;

    public static final int nextVideoTeaser = 0x7f08024c;

    public static final int playIcon = 0x7f08027c;

    public static final int playPauseButton = 0x7f08027d;

    public static final int playPauseView = 0x7f08027e;

    public static final int playRecommendation = 0x7f08027f;

    public static final int playTimer = 0x7f080280;

    public static final int player_view_content_container = 0x7f080281;

    public static final int progress = 0x7f08028a;

    public static final int progressPlaceholder = 0x7f08028c;

    public static final int recommendationList = 0x7f080293;

    public static final int rightButton = 0x7f080299;

    public static final int sample_container = 0x7f0802a3;

    public static final int seekBarView = 0x7f0802b8;

    public static final int seekbar = 0x7f0802bb;

    public static final int seekbarSpacer = 0x7f0802bc;

    public static final int separator = 0x7f0802c1;

    public static final int stopButton = 0x7f0802ea;

    public static final int subtitle = 0x7f0802ee;

    public static final int subtitle_container = 0x7f0802ef;

    public static final int surface_view = 0x7f0802f2;

    public static final int switchSelection = 0x7f0802f3;

    public static final int textSelection = 0x7f080307;

    public static final int thumbnail = 0x7f080319;

    public static final int thumbnailImageView = 0x7f08031a;

    public static final int timelineContainer = 0x7f08031c;

    public static final int timerText = 0x7f08031d;

    public static final int timeshift = 0x7f08031e;

    public static final int timestamp = 0x7f08031f;

    public static final int title = 0x7f080320;

    public static final int videoDurationText = 0x7f08033b;

    public static final int videoPositionText = 0x7f08033c;

    public static final int videoTitle = 0x7f08033d;

    public static final int video_container = 0x7f08033e;

    private id() {}
  }

  public static final class layout {

    public static final int action_bar = 0x7f0b001c;

    public static final int action_bar_item = 0x7f0b001d;

    public static final int action_menu_bottom_sheet_layout = 0x7f0b001e;

    public static final int action_menu_header = 0x7f0b001f;

    public static final int action_menu_item = 0x7f0b0020;

    public static final int action_menu_layout = 0x7f0b0021;

    public static final int action_menu_window_layout = 0x7f0b0022;

    public static final int ad_countdown = 0x7f0b0027;

    public static final int ad_ui_view = 0x7f0b0028;

    public static final int audio_ui_view = 0x7f0b0030;

    public static final int bottom_container_view = 0x7f0b0031;

    public static final int error_view = 0x7f0b004e;

    public static final int jump_controls = 0x7f0b0063;

    public static final int live_indicator_view = 0x7f0b0065;

    public static final int live_ui_view = 0x7f0b0066;

    public static final int loading_view = 0x7f0b0067;

    public static final int mini_controls_view = 0x7f0b007b;

    public static final int oasis_controls_view = 0x7f0b00bc;

    public static final int play_pause_view = 0x7f0b00bd;

    public static final int player_view = 0x7f0b00be;

    public static final int player_view_cutin_contstraint_set = 0x7f0b00bf;

    public static final int playlist_item = 0x7f0b00c0;

    public static final int recommendation_item = 0x7f0b00d1;

    public static final int recommendation_view = 0x7f0b00d2;

    public static final int seek_bar_view = 0x7f0b00d3;

    public static final int teaser_item = 0x7f0b00da;

    public static final int thumbnail_image_view = 0x7f0b00db;

    public static final int vod_ui_view = 0x7f0b00dc;

    private layout() {}
  }

  public static final class string {

    public static final int ad_count = 0x7f130021;

    public static final int ad_countdown = 0x7f130022;

    public static final int ad_countdown_with_space = 0x7f130023;

    public static final int ad_more_info = 0x7f130024;

    public static final int ad_remaining_time = 0x7f130025;

    public static final int ad_remaining_time_long = 0x7f130026;

    public static final int ad_skip = 0x7f130027;

    public static final int advertisement_label = 0x7f130028;

    public static final int age_restriction = 0x7f130029;

    public static final int age_restriction_small = 0x7f13002a;

    public static final int audio_tracks_menu = 0x7f13002e;

    public static final int back_to_start = 0x7f130030;

    public static final int cast_casting_to_device_text = 0x7f130045;

    public static final int cast_no_force_replace_info = 0x7f13005d;

    public static final int cd_close_recommendations = 0x7f130079;

    public static final int cd_stop = 0x7f13007a;

    public static final int chromecast = 0x7f13007e;

    public static final int error_message_chromecast = 0x7f1300a0;

    public static final int error_message_default = 0x7f1300a1;

    public static final int error_message_fsk_16 = 0x7f1300a2;

    public static final int error_message_fsk_18 = 0x7f1300a3;

    public static final int error_message_geolocation = 0x7f1300a4;

    public static final int error_message_parallel_devices = 0x7f1300a5;

    public static final int error_message_parallel_streams = 0x7f1300a6;

    public static final int error_type_title = 0x7f1300a7;

    public static final int jump_back = 0x7f1300f2;

    public static final int jump_forward = 0x7f1300f3;

    public static final int live = 0x7f1300f5;

    public static final int logo = 0x7f1300f6;

    public static final int more_button = 0x7f13015d;

    public static final int mute = 0x7f1301be;

    public static final int mute_unmute = 0x7f1301bf;

    public static final int oasis_notification_channel_description = 0x7f1301c4;

    public static final int oasis_notification_channel_name = 0x7f1301c5;

    public static final int playlist = 0x7f1301d4;

    public static final int product_placement = 0x7f1301d6;

    public static final int recommendation_text = 0x7f1301da;

    public static final int recommendation_timer = 0x7f1301db;

    public static final int recommendation_timer_compose = 0x7f1301dc;

    public static final int recommendation_timer_compose_tv = 0x7f1301dd;

    public static final int seekbar_duration_text = 0x7f1301ea;

    public static final int share_button = 0x7f1301ec;

    public static final int skip_seconds = 0x7f1301ef;

    public static final int subtitles = 0x7f1301f4;

    public static final int subtitles_disable = 0x7f1301f5;

    public static final int time_format_vod_hours_tv = 0x7f1301fa;

    public static final int time_format_vod_minutes_tv = 0x7f1301fb;

    public static final int time_format_vod_seconds_tv = 0x7f1301fc;

    public static final int unmute = 0x7f130200;

    private string() {}
  }

  public static final class style {

    public static final int AppBottomSheetDialogTheme = 0x7f14000b;

    public static final int MenuBottomSheetStyle = 0x7f140163;

    public static final int Oasis = 0x7f140165;

    public static final int Oasis_BaseTheme = 0x7f140166;

    public static final int Oasis_Large = 0x7f140168;

    public static final int Oasis_Medium = 0x7f140169;

    public static final int Oasis_ShapeAppearanceOverlay = 0x7f14016a;

    public static final int Oasis_ShapeAppearanceOverlay_BottomContainer = 0x7f14016b;

    public static final int Oasis_ShapeAppearanceOverlay_CornerRadius50Percent = 0x7f14016c;

    public static final int Oasis_Small = 0x7f14016d;

    public static final int Oasis_Tiny = 0x7f14016e;

    public static final int Oasis_Widget = 0x7f14016f;

    public static final int Oasis_Widget_BottomContainerCardView = 0x7f140170;

    public static final int Oasis_Widget_DisclaimerView = 0x7f140171;

    public static final int Oasis_Widget_DisclaimerView_Large = 0x7f140172;

    public static final int Oasis_Widget_DisclaimerView_Medium = 0x7f140173;

    public static final int Oasis_Widget_DisclaimerView_Small = 0x7f140174;

    public static final int Oasis_Widget_InfoLabel = 0x7f140175;

    public static final int Oasis_Widget_PlaylistCell = 0x7f140176;

    public static final int Oasis_Widget_PlaylistCell_Small = 0x7f140177;

    public static final int Oasis_Widget_TeaserItem = 0x7f140178;

    public static final int Oasis_Widget_VideoCell = 0x7f140179;

    public static final int Oasis_Widget_VideoCell_Medium = 0x7f14017a;

    public static final int Oasis_Widget_VideoCell_Small = 0x7f14017b;

    public static final int ShapeAppearanceOverlay_MaterialCardView_Cut = 0x7f1401f0;

    public static final int oasisChromeCastStyle = 0x7f1404ee;

    private style() {}
  }

  public static final class styleable {

    public static final int ActionBarView_oasisMenuType = 0;

    public static final int DefaultControlsView_hide_delay = 0;

    public static final int DisclaimerView_ageRestrictionLabel = 0;

    public static final int FullscreenToggleView_disable_fullscreen_handling = 0;

    public static final int FullscreenToggleView_enter_fullscreen_on_landscape = 1;

    public static final int FullscreenToggleView_enter_landscape_on_fullscreen = 2;

    public static final int MarkerSeekBar_markerDrawable = 0;

    public static final int PlayerView_ad_marker_color = 0;

    public static final int PlayerView_ad_marker_width = 1;

    public static final int PlayerView_animation_enabled = 2;

    public static final int PlayerView_artwork_display_mode = 3;

    public static final int PlayerView_auto_show = 4;

    public static final int PlayerView_bar_gravity = 5;

    public static final int PlayerView_bar_height = 6;

    public static final int PlayerView_buffered_color = 7;

    public static final int PlayerView_controller_layout_id = 8;

    public static final int PlayerView_default_artwork = 9;

    public static final int PlayerView_hide_during_ads = 10;

    public static final int PlayerView_hide_on_touch = 11;

    public static final int PlayerView_keep_content_on_player_reset = 12;

    public static final int PlayerView_keep_screen_on_during_playback = 13;

    public static final int PlayerView_played_ad_marker_color = 14;

    public static final int PlayerView_played_color = 15;

    public static final int PlayerView_player_layout_id = 16;

    public static final int PlayerView_repeat_toggle_modes = 17;

    public static final int PlayerView_resize_mode = 18;

    public static final int PlayerView_scrubber_color = 19;

    public static final int PlayerView_scrubber_disabled_size = 20;

    public static final int PlayerView_scrubber_dragged_size = 21;

    public static final int PlayerView_scrubber_drawable = 22;

    public static final int PlayerView_scrubber_enabled_size = 23;

    public static final int PlayerView_show_buffering = 24;

    public static final int PlayerView_show_default_controls = 25;

    public static final int PlayerView_show_shuffle_button = 26;

    public static final int PlayerView_show_subtitle_button = 27;

    public static final int PlayerView_show_timeout = 28;

    public static final int PlayerView_show_vr_button = 29;

    public static final int PlayerView_shutter_background_color = 30;

    public static final int PlayerView_surface_type = 31;

    public static final int PlayerView_time_bar_min_update_interval = 32;

    public static final int PlayerView_touch_target_height = 33;

    public static final int PlayerView_unplayed_color = 34;

    public static final int PlayerView_use_artwork = 35;

    public static final int PlayerView_use_controller = 36;

    public static final int PlaylistItemView_image_ratio = 0;

    public static final int PlaylistItemView_subtitle_text_size = 1;

    public static final int PlaylistItemView_title_text_size = 2;

    public static final int[] ActionBarView = new int[]{
      0x7f0103f0
    };

    public static final int[] DefaultControlsView = new int[]{
      0x7f010289
    };

    public static final int[] DisclaimerView = new int[]{
      0x7f010031
    };

    public static final int[] FullscreenToggleView = new int[]{
      0x7f0101d8, 0x7f010210, 0x7f010211
    };

    public static final int[] MarkerSeekBar = new int[]{
      0x7f01034b
    };

    public static final int[] PlayerView = new int[]{
      0x7f01002d, 0x7f01002e, 0x7f010043, 0x7f010049, 0x7f010055, 0x7f010075, 0x7f010076,
      0x7f01009f, 0x7f01019a, 0x7f0101ca, 0x7f01028a, 0x7f01028b, 0x7f0102d7, 0x7f0102d8,
      0x7f010435, 0x7f010436, 0x7f010437, 0x7f010466, 0x7f010467, 0x7f010473, 0x7f010474,
      0x7f010475, 0x7f010476, 0x7f010477, 0x7f01049e, 0x7f01049f, 0x7f0104a4, 0x7f0104a5,
      0x7f0104a6, 0x7f0104a7, 0x7f0104a9, 0x7f0104f9, 0x7f01057d, 0x7f01059f, 0x7f0105b6,
      0x7f0105be, 0x7f0105bf
    };

    public static final int[] PlaylistItemView = new int[]{
      0x7f0102a8, 0x7f0104f1, 0x7f010590
    };

    private styleable() {}
  }

  public static final class xml {

    public static final int network_security_config = 0x7f160003;

    private xml() {}
  }
}
