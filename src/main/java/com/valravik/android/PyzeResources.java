/*
 * Exposes string, layout and view resource ids as int constants, one nested class per kind, each
 * field copying the R field of the same name.
 */
package com.valravik.android;

/**
 * Wrapper class exposing resources needed by Pyze.
 */
public final class PyzeResources {

	/**
	 * String ids. Each field name mirrors its resource name character for character, leading and
	 * trailing underscores included.
	 */
	public static final class StringIds {
		public static final int _of_ = R.string._of_;
		public static final int _inappmessages = R.string._inappmessages;
		/**
		 * Every entry needs a matching string resource of the same name, or compilation fails;
		 * removing a resource means removing its line here too.
		 */
		public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
		public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
		public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
		public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
		public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
		public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
		public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
		public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
		public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
		public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
		public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
		public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
		public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
		public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
		public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
		public static final int common_open_on_phone = R.string.common_open_on_phone;
		public static final int common_signin_button_text = R.string.common_signin_button_text;
		public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
		public static final int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;
		public static final int showing_ = R.string.showing_;
		public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
		public static final int tab_new = R.string.tab_new;
		public static final int tab_previous = R.string.tab_previous;
	}

	/**
	 * Layout ids, mapped one to one by name, like StringIds.
	 */
	public static final class LayoutIds {
		/**
		 * Renaming a layout file requires renaming the matching constant here, or the reference no
		 * longer compiles.
		 */
		public static final int bottom_bar_layout = R.layout.bottom_bar_layout;
		public static final int fragment_in_app_notification_layout = R.layout.fragment_in_app_notification_layout;
		public static final int notification_action = R.layout.notification_action;
		public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
		public static final int notification_media_action = R.layout.notification_media_action;
		public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
		public static final int notification_template_big_media = R.layout.notification_template_big_media;
		public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
		public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
		public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
		public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
		public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
		public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
		public static final int notification_template_media = R.layout.notification_template_media;
		public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
		public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
		public static final int notification_template_part_time = R.layout.notification_template_part_time;
	}

	/**
	 * View ids, mapped one to one by name like the other groups; code can use these constants
	 * wherever an R.id value is expected.
	 */
	public static final class ViewIds {
		public static final int action0 = R.id.action0;
		public static final int action_container = R.id.action_container;
		public static final int action_divider = R.id.action_divider;
		public static final int action_image = R.id.action_image;
		public static final int action_text = R.id.action_text;
		public static final int actions = R.id.actions;
		public static final int adjust_height = R.id.adjust_height;
		public static final int adjust_width = R.id.adjust_width;
		public static final int async = R.id.async;
		public static final int auto = R.id.auto;
		public static final int blocking = R.id.blocking;
		public static final int bottom_bar_container_0 = R.id.bottom_bar_container_0;
		public static final int btn_container = R.id.btn_container;
		public static final int btn_next = R.id.btn_next;
		public static final int btn_previous = R.id.btn_previous;
		public static final int cancel_action = R.id.cancel_action;
		public static final int chronometer = R.id.chronometer;
		public static final int counter_textview = R.id.counter_textview;
		public static final int dark = R.id.dark;
		public static final int end_padder = R.id.end_padder;
		public static final int firstButton = R.id.firstButton;
		public static final int forever = R.id.forever;
		public static final int headerTextview = R.id.headerTextview;
		public static final int headerTextview1 = R.id.headerTextview1;
		public static final int icon = R.id.icon;
		public static final int icon_group = R.id.icon_group;
		public static final int icon_only = R.id.icon_only;
		public static final int in_app_image_download_progress = R.id.in_app_image_download_progress;
		public static final int in_app_outer_space = R.id.in_app_outer_space;
		public static final int in_app_scroll_view = R.id.in_app_scroll_view;
		public static final int info = R.id.info;
		public static final int italic = R.id.italic;
		public static final int light = R.id.light;
		public static final int line1 = R.id.line1;
		public static final int line3 = R.id.line3;
		public static final int mainImage = R.id.mainImage;
		public static final int media_actions = R.id.media_actions;
		public static final int msgTextview = R.id.msgTextview;
		public static final int none = R.id.none;
		public static final int normal = R.id.normal;
		public static final int notification_background = R.id.notification_background;
		public static final int notification_main_column = R.id.notification_main_column;
		public static final int notification_main_column_container = R.id.notification_main_column_container;
		public static final int right_icon = R.id.right_icon;
		public static final int right_side = R.id.right_side;
		public static final int secondButton = R.id.secondButton;
		public static final int standard = R.id.standard;
		public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
		public static final int text = R.id.text;
		public static final int text2 = R.id.text2;
		public static final int thirdButton = R.id.thirdButton;
		public static final int time = R.id.time;
		public static final int title = R.id.title;
		public static final int topImageview = R.id.topImageview;
		public static final int wide = R.id.wide;
	}
}
