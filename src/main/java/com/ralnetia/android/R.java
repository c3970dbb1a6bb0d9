package com.ralnetia.android;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color_black=0x7f060000;
        public static final int color_white=0x7f060001;
        public static final int color_red=0x7f060002;
        public static final int color_grey=0x7f060003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;

        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int base=0x7f020000;
        public static final int bg_loginfields=0x7f020001;
        public static final int bg_searchbar=0x7f020002;
        public static final int bg_welcome_btm=0x7f020003;
        public static final int bg_welcome_top=0x7f020004;
        public static final int btn_albums=0x7f020005;
        public static final int btn_albums_active=0x7f020006;
        public static final int btn_artists=0x7f020007;
        public static final int btn_artists_active=0x7f020008;
        public static final int btn_back=0x7f020009;
        public static final int btn_genres=0x7f02000a;
        public static final int btn_genres_active=0x7f02000b;
        public static final int btn_invisible=0x7f02000c;
        public static final int btn_new_playlist=0x7f02000d;
        public static final int btn_now_playing=0x7f02000e;
        public static final int btn_player_end=0x7f02000f;
        public static final int btn_player_pause=0x7f020010;
        public static final int btn_player_play=0x7f020011;
        public static final int btn_player_repeat=0x7f020012;
        public static final int btn_player_repeat_active=0x7f020013;
        public static final int btn_player_restart=0x7f020014;
        public static final int btn_player_shuffle=0x7f020015;
        public static final int btn_player_shuffle_active=0x7f020016;
        public static final int btn_playlist_add=0x7f020017;
        public static final int btn_playlist_add2=0x7f020018;
        public static final int btn_playlist_add_inactive=0x7f020019;
        public static final int btn_playlist_remove2=0x7f02001a;
        public static final int btn_playlists=0x7f02001b;
        public static final int btn_playlists_active=0x7f02001c;
        public static final int btn_search_clear=0x7f02001d;
        public static final int btn_settings=0x7f02001e;
        public static final int btn_shuffle=0x7f02001f;
        public static final int btn_shuffle_active=0x7f020020;
        public static final int btn_softdownload_off=0x7f020021;
        public static final int btn_softdownload_on=0x7f020022;
        public static final int btn_songs=0x7f020023;
        public static final int btn_songs_active=0x7f020024;
        public static final int btn_welcome_login=0x7f020025;
        public static final int btn_welcome_signup=0x7f020026;
        public static final int cover_unknown=0x7f020027;
        public static final int cover_unknown_large=0x7f020028;
        public static final int help_screen=0x7f020029;
        public static final int ic_launcher=0x7f02002a;
        public static final int icon_cloud_off=0x7f02002b;
        public static final int icon_cloud_on=0x7f02002c;
        public static final int icon_device=0x7f02002d;
        public static final int icon_downloading=0x7f02002e;
        public static final int img_arrow=0x7f02002f;
        public static final int img_arrow_down=0x7f020030;
        public static final int img_arrow_up=0x7f020031;
        public static final int img_delete=0x7f020032;
        public static final int img_header=0x7f020033;
        public static final int img_header_device=0x7f020034;
        public static final int img_separator=0x7f020035;
        public static final int img_volume_high=0x7f020036;
        public static final int img_volume_low=0x7f020037;
        public static final int overlay=0x7f020038;
        public static final int placeholder=0x7f020039;
        public static final int progress_bar=0x7f02003a;
    }
    public static final class id {
        public static final int action_settings=0x7f09003d;
        public static final int album_artist=0x7f090032;
        public static final int album_cover=0x7f090021;
        public static final int album_songcount=0x7f090033;
        public static final int album_title=0x7f090031;
        public static final int btn_action=0x7f090039;
        public static final int btn_arrow_down=0x7f09003c;
        public static final int btn_arrow_up=0x7f09003b;
        public static final int btn_back=0x7f09001c;
        public static final int btn_cancel=0x7f09000f;
        public static final int btn_delete=0x7f09003a;
        public static final int btn_end=0x7f090025;
        public static final int btn_list_add=0x7f09002e;
        public static final int btn_list_edit=0x7f09002d;
        public static final int btn_login=0x7f09000e;
        public static final int btn_play=0x7f090024;
        public static final int btn_repeat=0x7f090026;
        public static final int btn_restart=0x7f090023;
        public static final int btn_shuffle=0x7f090027;
        public static final int btn_soft=0x7f090002;
        public static final int headerwrap=0x7f090003;
        public static final int help=0x7f090018;
        public static final int imageButton1=0x7f090005;
        public static final int imageButton2=0x7f090006;
        public static final int imageButton3=0x7f090007;
        public static final int imageButton6=0x7f090009;
        public static final int imageButton7=0x7f09002a;
        public static final int imageView1=0x7f09000d;
        public static final int imageView2=0x7f09000a;
        public static final int imageView3=0x7f090011;
        public static final int imageView4=0x7f090013;
        public static final int imageView5=0x7f090015;
        public static final int image_state=0x7f090034;
        public static final int img_header=0x7f090001;
        public static final int linearLayout1=0x7f090022;
        public static final int linearLayout2=0x7f090028;
        public static final int list_details=0x7f090036;
        public static final int list_name=0x7f090035;
        public static final int progress=0x7f09001f;
        public static final int relativeLayout1=0x7f090000;
        public static final int row_artist=0x7f090038;
        public static final int row_song=0x7f090037;
        public static final int scrollView1=0x7f090019;
        public static final int search=0x7f09000b;
        public static final int textView1=0x7f090017;
        public static final int track_sequence=0x7f09002f;
        public static final int track_title=0x7f090030;
        public static final int txt_artist=0x7f090004;
        public static final int txt_artist_album=0x7f09001b;
        public static final int txt_count=0x7f09001d;
        public static final int txt_details=0x7f09002c;
        public static final int txt_email=0x7f090014;
        public static final int txt_genre=0x7f09000c;
        public static final int txt_password=0x7f090016;
        public static final int txt_song=0x7f09001a;
        public static final int txt_time_max=0x7f090020;
        public static final int txt_time_min=0x7f09001e;
        public static final int txt_title=0x7f09002b;
        public static final int v_login=0x7f090012;
        public static final int v_welcome=0x7f090010;
        public static final int volume=0x7f090029;
        public static final int wrapper=0x7f090008;
    }
    public static final class layout {
        public static final int activity_album_details=0x7f030000;
        public static final int activity_albums=0x7f030001;
        public static final int activity_artist_details=0x7f030002;
        public static final int activity_genre_details=0x7f030003;
        public static final int activity_genres=0x7f030004;
        public static final int activity_login=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_player=0x7f030007;
        public static final int activity_playlists=0x7f030008;
        public static final int activity_playlists_add_item=0x7f030009;
        public static final int activity_playlists_details=0x7f03000a;
        public static final int activity_songs=0x7f03000b;
        public static final int row_album=0x7f03000c;
        public static final int row_album_details=0x7f03000d;
        public static final int row_album_soft=0x7f03000e;
        public static final int row_artists=0x7f03000f;
        public static final int row_playlists_add=0x7f030010;
        public static final int row_song_details=0x7f030011;
        public static final int row_song_details_edit=0x7f030012;
        public static final int row_song_details_soft=0x7f030013;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;

        public static final int app_name=0x7f050000;

        public static final int hello_world=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;

        public static final int AppTheme=0x7f070001;
    }
}
