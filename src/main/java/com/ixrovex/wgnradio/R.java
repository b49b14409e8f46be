package com.ixrovex.wgnradio;

public final class R {
    public static final class anim {
        public static final int spinner=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_help=0x7f020000;
        public static final int ic_menu_info_details=0x7f020001;
        public static final int list_view_selector=0x7f020002;
        public static final int nightchicago=0x7f020003;
        public static final int play_notification=0x7f020004;
        public static final int podcast_frost=0x7f020005;
        public static final int popup_full_bright=0x7f020006;
        public static final int popup_full_dark=0x7f020007;
        public static final int seek_thumb_normal=0x7f020008;
        public static final int spinner_black_76_0=0x7f020009;
        public static final int spinner_black_76_180=0x7f02000a;
        public static final int spinner_black_76_270=0x7f02000b;
        public static final int spinner_black_76_90=0x7f02000c;
        public static final int transparent=0x7f02000d;
        public static final int volume_seekbar=0x7f02000e;
        public static final int wgn_blanktop=0x7f02000f;
        public static final int wgn_blue=0x7f020010;
        public static final int wgn_bottombar=0x7f020011;
        public static final int wgn_callnative=0x7f020012;
        public static final int wgn_callselected=0x7f020013;
        public static final int wgn_listennative=0x7f020014;
        public static final int wgn_listenselected=0x7f020015;
        public static final int wgn_livetop=0x7f020016;
        public static final int wgn_logo=0x7f020017;
        public static final int wgn_pausebutton_background=0x7f020018;
        public static final int wgn_pausebutton_native=0x7f020019;
        public static final int wgn_pausebutton_selected=0x7f02001a;
        public static final int wgn_playbutton_background=0x7f02001b;
        public static final int wgn_playbutton_native=0x7f02001c;
        public static final int wgn_playbutton_selected=0x7f02001d;
        public static final int wgn_player_foreground2=0x7f02001e;
        public static final int wgn_player_slide=0x7f02001f;
        public static final int wgn_playerbackground2=0x7f020020;
        public static final int wgn_podcast_shelf=0x7f020021;
        public static final int wgn_podcastselected=0x7f020022;
        public static final int wgn_podcastsnative=0x7f020023;
        public static final int wgn_podcasttop=0x7f020024;
        public static final int wgn_stopbutton_background=0x7f020025;
        public static final int wgn_stopbutton_native=0x7f020026;
        public static final int wgn_stopbutton_selected=0x7f020027;
        public static final int wgn_textnative=0x7f020028;
        public static final int wgn_textselected=0x7f020029;
        public static final int wgn_topper=0x7f02002a;
        public static final int wgnradio_icon=0x7f02002b;
        public static final int wgnradio_icon_new=0x7f02002c;
    }
    public static final class id {
        public static final int adview=0x7f060002;
        public static final int call=0x7f060019;
        public static final int controls=0x7f060004;
        public static final int live=0x7f060016;
        public static final int pcimage=0x7f060008;
        public static final int pcimagewrapper=0x7f060007;
        public static final int pcspinner=0x7f06000f;
        public static final int pctext=0x7f06000c;
        public static final int pgimage=0x7f060006;
        public static final int pgimagewrapper=0x7f060005;
        public static final int pgtext=0x7f06000b;
        public static final int player=0x7f060003;
        public static final int playpause=0x7f060009;
        public static final int podcastbutton=0x7f060017;
        public static final int podcastcategorydescription=0x7f06001c;
        public static final int podcastcategoryicon=0x7f06001a;
        public static final int podcastcategorylist=0x7f06000e;
        public static final int podcastcategorylistwrapper=0x7f06000d;
        public static final int podcastcategorytitle=0x7f06001b;
        public static final int podcastdate=0x7f06001d;
        public static final int podcastdescription=0x7f06001f;
        public static final int podcastduration=0x7f06001e;
        public static final int podcastlist=0x7f060015;
        public static final int podcastlistheader=0x7f060011;
        public static final int podcastlistheaderdescription=0x7f060014;
        public static final int podcastlistheadericon=0x7f060012;
        public static final int podcastlistheadertitle=0x7f060013;
        public static final int podcastlistwrapper=0x7f060010;
        public static final int seek=0x7f06000a;
        public static final int text=0x7f060018;
        public static final int topper=0x7f060000;
        public static final int topperbottom=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int podcastcategoryrow=0x7f030001;
        public static final int podcastrow=0x7f030002;
    }
    public static final class string {
        public static final int about=0x7f05000d;
        public static final int app_name=0x7f050000;
        public static final int connecting_live_timeout=0x7f050003;
        public static final int connecting_podcast_timeout=0x7f050004;
        public static final int connecting_timeout=0x7f050002;
        public static final int connection_lost=0x7f050006;
        public static final int email=0x7f05000c;
        public static final int error_connecting=0x7f050001;
        public static final int error_downloading_podcast_data=0x7f050008;
        public static final int help=0x7f05000b;
        public static final int no_connection_error_downloading_pls_data=0x7f05000a;
        public static final int no_connection_error_downloading_podcast_list=0x7f050009;
        public static final int no_connection_no_pg_no_pc=0x7f050007;
        public static final int try_connecting_again=0x7f050005;
    }
}
