package com.appspot.ish.wunderoid;

public final class R {
    public static final class array {
        public static final int displayDataEntry=0x7f070000;
        public static final int displayDataValue=0x7f070001;
        public static final int pref_example_list_titles=0x7f070002;
        public static final int pref_example_list_values=0x7f070003;
        public static final int pref_sync_frequency_titles=0x7f070004;
        public static final int pref_sync_frequency_values=0x7f070005;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int action_settings=0x7f020000;
        public static final int chanceflurries=0x7f020001;
        public static final int chancerain=0x7f020002;
        public static final int chancesleet=0x7f020003;
        public static final int chancesnow=0x7f020004;
        public static final int chancestorms=0x7f020005;
        public static final int clear=0x7f020006;
        public static final int cloudy=0x7f020007;
        public static final int flurries=0x7f020008;
        public static final int fog=0x7f020009;
        public static final int hazy=0x7f02000a;
        public static final int ic_action_search=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_menu_refresh=0x7f02000d;
        public static final int mostlycloudy=0x7f02000e;
        public static final int mostlysunny=0x7f02000f;
        public static final int na=0x7f020010;
        public static final int nt_chanceflurries=0x7f020011;
        public static final int nt_chancerain=0x7f020012;
        public static final int nt_chancesleet=0x7f020013;
        public static final int nt_chancesnow=0x7f020014;
        public static final int nt_chancestorms=0x7f020015;
        public static final int nt_clear=0x7f020016;
        public static final int nt_cloudy=0x7f020017;
        public static final int nt_flurries=0x7f020018;
        public static final int nt_fog=0x7f020019;
        public static final int nt_hazy=0x7f02001a;
        public static final int nt_mostlycloudy=0x7f02001b;
        public static final int nt_mostlysunny=0x7f02001c;
        public static final int nt_partlycloudy=0x7f02001d;
        public static final int nt_partlysunny=0x7f02001e;
        public static final int nt_rain=0x7f02001f;
        public static final int nt_sleet=0x7f020020;
        public static final int nt_snow=0x7f020021;
        public static final int nt_sunny=0x7f020022;
        public static final int nt_tstorms=0x7f020023;
        public static final int partlycloudy=0x7f020024;
        public static final int partlysunny=0x7f020025;
        public static final int rain=0x7f020026;
        public static final int sleet=0x7f020027;
        public static final int snow=0x7f020028;
        public static final int sunny=0x7f020029;
        public static final int tstorms=0x7f02002a;
        public static final int wundergroundlogo_white=0x7f02002b;
        public static final int wundergroundlogo_white_horz=0x7f02002c;
    }
    public static final class id {
        public static final int About=0x7f0a0011;
        public static final int AppIcon=0x7f0a0000;
        public static final int AppVersion=0x7f0a0001;
        public static final int ContactText=0x7f0a0002;
        public static final int EmptyTextview=0x7f0a0007;
        public static final int Location=0x7f0a0006;
        public static final int Nearby=0x7f0a000f;
        public static final int RefreshIcon=0x7f0a0012;
        public static final int RootRelativeLayout=0x7f0a0005;
        public static final int Settings=0x7f0a0010;
        public static final int Temperature=0x7f0a0009;
        public static final int WeatherIcon=0x7f0a0008;
        public static final int WeatherSummary=0x7f0a000a;
        public static final int WunderIcon=0x7f0a0004;
        public static final int WunderText=0x7f0a0003;
        public static final int mainRetryButton=0x7f0a000d;
        public static final int mainText=0x7f0a000c;
        public static final int menu_settings=0x7f0a0013;
        public static final int pBar=0x7f0a000b;
        public static final int rowTextView=0x7f0a000e;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_display_weather=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int list_row=0x7f030003;
    }
    public static final class menu {
        public static final int activity_display_weather=0x7f090000;
        public static final int activity_test=0x7f090001;
        public static final int blank_menu=0x7f090002;
    }
    public static final class string {
        public static final int add_display_options=0x7f060026;
        public static final int ago=0x7f060035;
        public static final int app_icon_description=0x7f060033;
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060001;
        public static final int contact_label=0x7f060031;
        public static final int contact_text=0x7f060032;
        public static final int datapref_file_key=0x7f060006;
        public static final int day=0x7f06003d;
        public static final int days=0x7f06003e;
        public static final int default_text_string=0x7f060017;
        public static final int dewpoint_label=0x7f06000f;
        public static final int feelslike_label=0x7f060015;
        public static final int gps_error=0x7f06002d;
        public static final int heatindex_label=0x7f060016;
        public static final int hello_world=0x7f06001b;
        public static final int hour=0x7f06003b;
        public static final int hours=0x7f06003c;
        public static final int humidity_label=0x7f06000e;
        public static final int last_hour=0x7f06001e;
        public static final int location_label=0x7f06001a;
        public static final int main_button_retry=0x7f060008;
        public static final int menu_about=0x7f060003;
        public static final int menu_nearby=0x7f060005;
        public static final int menu_refresh=0x7f060004;
        public static final int menu_settings=0x7f060002;
        public static final int minute=0x7f060039;
        public static final int minutes=0x7f06003a;
        public static final int missing_apikey=0x7f060021;
        public static final int missing_pws=0x7f060020;
        public static final int month=0x7f06003f;
        public static final int months=0x7f060040;
        public static final int nearby_apikey=0x7f06002c;
        public static final int nearby_cancel_text=0x7f06002b;
        public static final int nearby_list_empty=0x7f060028;
        public static final int nearby_list_title=0x7f060029;
        public static final int nearby_newpws_saved=0x7f06002e;
        public static final int nearby_ok_text=0x7f06002a;
        public static final int network_unavailable=0x7f06001f;
        public static final int parsing_failed=0x7f060023;
        public static final int precip_label=0x7f06000a;
        public static final int pref_api_dialog=0x7f06004d;
        public static final int pref_api_section=0x7f060054;
        public static final int pref_api_select_title=0x7f060055;
        public static final int pref_apidialog_message=0x7f060050;
        public static final int pref_apidialog_negativeButtonText=0x7f060053;
        public static final int pref_apidialog_positiveButtonText=0x7f060052;
        public static final int pref_apidialog_title=0x7f060051;
        public static final int pref_apikey_summary=0x7f06004b;
        public static final int pref_apikey_title=0x7f06004a;
        public static final int pref_default_display_name=0x7f06005f;
        public static final int pref_default_value=0x7f06004f;
        public static final int pref_description_social_recommendations=0x7f06005d;
        public static final int pref_header_data_sync=0x7f060061;
        public static final int pref_header_general=0x7f06005b;
        public static final int pref_header_notifications=0x7f060064;
        public static final int pref_multiselect_title=0x7f06004e;
        public static final int pref_pws_dialog=0x7f06004c;
        public static final int pref_pws_summary=0x7f060049;
        public static final int pref_pws_title=0x7f060048;
        public static final int pref_ringtone_silent=0x7f060067;
        public static final int pref_title_add_friends_to_messages=0x7f060060;
        public static final int pref_title_display_name=0x7f06005e;
        public static final int pref_title_new_message_notifications=0x7f060065;
        public static final int pref_title_ringtone=0x7f060066;
        public static final int pref_title_social_recommendations=0x7f06005c;
        public static final int pref_title_sync_frequency=0x7f060062;
        public static final int pref_title_system_sync_settings=0x7f060063;
        public static final int pref_title_vibrate=0x7f060068;
        public static final int pref_units_celsius=0x7f060046;
        public static final int pref_units_fahrenheit=0x7f060047;
        public static final int pref_units_summary_off=0x7f060045;
        public static final int pref_units_summary_on=0x7f060044;
        public static final int pref_units_title=0x7f060043;
        public static final int pref_useapikey_off=0x7f060059;
        public static final int pref_useapikey_on=0x7f060058;
        public static final int pref_useapikey_summary_off=0x7f060057;
        public static final int pref_useapikey_summary_on=0x7f060056;
        public static final int pressure_label=0x7f06000d;
        public static final int refresh_label=0x7f060018;
        public static final int second=0x7f060037;
        public static final int seconds=0x7f060038;
        public static final int solar_label=0x7f060011;
        public static final int solarradiation_label=0x7f060012;
        public static final int temperature_label=0x7f060009;
        public static final int title_activity_about=0x7f060030;
        public static final int title_activity_main=0x7f060007;
        public static final int title_activity_settings=0x7f06005a;
        public static final int today=0x7f06001d;
        public static final int unknown=0x7f060036;
        public static final int updated_label=0x7f060019;
        public static final int url_failed=0x7f060022;
        public static final int uv_label=0x7f060013;
        public static final int visibility_label=0x7f060010;
        public static final int weather_icon_description=0x7f06001c;
        public static final int wind_label=0x7f06000b;
        public static final int windchill_label=0x7f060014;
        public static final int windgust_label=0x7f06000c;
        public static final int wrong_apikey=0x7f060024;
        public static final int wrong_pws=0x7f060025;
        public static final int wrong_pws_location=0x7f060027;
        public static final int wunder_text=0x7f06002f;
        public static final int wunderground_icon_description=0x7f060034;
        public static final int year=0x7f060041;
        public static final int years=0x7f060042;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
