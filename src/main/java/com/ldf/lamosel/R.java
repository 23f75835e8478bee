package com.ldf.lamosel;

public final class R {
    public static final class attr {
        public static final int contenerHost=0x7f01002c;
        public static final int hostName=0x7f01002b;
        public static final int urlManager=0x7f01002d;
    }
    public static final class drawable {
        public static final int default_video_poster=0x7f02009b;
        public static final int ic_menu_close_clear_cancel=0x7f02009e;
        public static final int ic_menu_help=0x7f0200a0;
        public static final int ic_menu_refresh=0x7f0200a5;
        public static final int icon=0x7f0200ad;
        public static final int lamosel_bkggallery=0x7f0200ae;
        public static final int lamosel_fle_diapo_d=0x7f0200af;
        public static final int lamosel_fle_diapo_g=0x7f0200b0;
        public static final int lamosel_retour_button=0x7f0200b1;
    }
    public static final class id {
        public static final int GalleryContent=0x7f0a0079;
        public static final int ImageButtonDroite=0x7f0a0083;
        public static final int ImageButtonGauche=0x7f0a0082;
        public static final int ImageViewBackground=0x7f0a0085;
        public static final int ImageViewSrc=0x7f0a0087;
        public static final int LinearLayoutCenter=0x7f0a007e;
        public static final int LinearLayoutFooter=0x7f0a0081;
        public static final int LinearLayoutHeader=0x7f0a007a;
        public static final int LinearLayoutLoading=0x7f0a008b;
        public static final int ScrollViewDesc=0x7f0a007f;
        public static final int SpecialWebView=0x7f0a008e;
        public static final int TextViewMessage=0x7f0a0098;
        public static final int button_back=0x7f0a007b;
        public static final int connecting_text=0x7f0a009b;
        public static final int copyright=0x7f0a0086;
        public static final int coucou=0x7f0a008a;
        public static final int error_console=0x7f0a00a0;
        public static final int exit=0x7f0a009d;
        public static final int finish=0x7f0a00a3;
        public static final int footer=0x7f0a009c;
        public static final int fullscreen_custom_content=0x7f0a009f;
        public static final int header=0x7f0a0096;
        public static final int lamosel_button_spe=0x7f0a0089;
        public static final int lamosel_linear=0x7f0a0088;
        public static final int lamosel_quit=0x7f0a00f6;
        public static final int lamosel_refresh=0x7f0a00f5;
        public static final int linearLayoutConnecting=0x7f0a0099;
        public static final int linearLayoutHeader=0x7f0a0095;
        public static final int loading_message=0x7f0a008d;
        public static final int main_content=0x7f0a00a1;
        public static final int next=0x7f0a00a2;
        public static final int ok=0x7f0a009e;
        public static final int progress=0x7f0a008c;
        public static final int progressBar1=0x7f0a0084;
        public static final int progress_bar=0x7f0a009a;
        public static final int progress_indicator=0x7f0a00a4;
        public static final int textView1=0x7f0a0097;
        public static final int textview_description=0x7f0a0080;
        public static final int textview_page=0x7f0a007d;
        public static final int textview_titre=0x7f0a007c;
    }
    public static final class layout {
        public static final int lamosel_gallery=0x7f030029;
        public static final int lamosel_item_gallery=0x7f03002a;
        public static final int lamosel_layout_tab=0x7f03002b;
        public static final int lamosel_special=0x7f03002c;
        public static final int push_connected=0x7f03002e;
        public static final int push_custom_screen=0x7f03002f;
        public static final int push_select_account=0x7f030030;
        public static final int push_setup_complete=0x7f030031;
        public static final int push_unregistered_complete=0x7f030032;
        public static final int push_video_loading_progress=0x7f030033;
    }
    public static final class menu {
        public static final int lamosel_menu=0x7f0e0000;
    }
    public static final class raw {
        public static final int evenement=0x7f060000;
    }
    public static final class string {
        public static final int PUSH_BUNDLE_ID=0x7f0c0004;
        public static final int PUSH_C2DM_GOOGLE_ACCOUNT=0x7f0c0005;
        public static final int PUSH_URL=0x7f0c0006;
        public static final int PUSH_auth_error_text=0x7f0c0007;
        public static final int PUSH_back=0x7f0c0008;
        public static final int PUSH_connect_error_text=0x7f0c0009;
        public static final int PUSH_connected_with_account_text=0x7f0c000a;
        public static final int PUSH_connecting_text=0x7f0c000b;
        public static final int PUSH_disconnect_error_text=0x7f0c000c;
        public static final int PUSH_disconnect_text=0x7f0c000d;
        public static final int PUSH_disconnecting_text=0x7f0c000e;
        public static final int PUSH_exit=0x7f0c000f;
        public static final int PUSH_finish=0x7f0c0010;
        public static final int PUSH_header_title=0x7f0c0011;
        public static final int PUSH_next=0x7f0c0012;
        public static final int PUSH_no_accounts=0x7f0c0013;
        public static final int PUSH_push_ko=0x7f0c0014;
        public static final int PUSH_push_ok=0x7f0c0015;
        public static final int PUSH_select_text=0x7f0c0016;
        public static final int PUSH_setup_complete_text=0x7f0c0017;
        public static final int PUSH_unregistered_complete_text=0x7f0c0018;
        public static final int URL_VERSION=0x7f0c001a;
        public static final int XITI_ID=0x7f0c001b;
        public static final int XITI_PUSH_ID=0x7f0c001c;
        public static final int XITI_SERVER=0x7f0c001d;
        public static final int A_PROPOS=0x7f0c0003;
        public static final int alert_dialog_cancel=0x7f0c002e;
        public static final int alert_dialog_jamais=0x7f0c002f;
        public static final int alert_dialog_message=0x7f0c0030;
        public static final int alert_dialog_ok=0x7f0c0031;
        public static final int alert_dialog_update_title=0x7f0c0032;
        public static final int alert_dialog_votting_message=0x7f0c0033;
        public static final int app_name=0x7f0c0035;
        public static final int lamosel_progress_body=0x7f0c0074;
        public static final int loading_message_version=0x7f0c0076;
        public static final int market_link=0x7f0c0077;
        public static final int message_exit=0x7f0c007d;
        public static final int resolution=0x7f0c0082;
    }
    public static final class styleable {
        /** Attributes that can be used with a Lamosel.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Lamosel_contenerHost com.ldf.lamosel:contenerHost}</code></td><td></td></tr>
           <tr><td><code>{@link #Lamosel_hostName com.ldf.lamosel:hostName}</code></td><td></td></tr>
           <tr><td><code>{@link #Lamosel_urlManager com.ldf.lamosel:urlManager}</code></td><td></td></tr>
           </table>
           @see #Lamosel_contenerHost
           @see #Lamosel_hostName
           @see #Lamosel_urlManager
         */
        public static final int[] Lamosel = {
            0x7f01002b, 0x7f01002c, 0x7f01002d
        };
        /**
          <p>This symbol is the offset where the {@link com.ldf.lamosel.R.attr#contenerHost}
          attribute's value can be found in the {@link #Lamosel} array.
        */
        public static final int Lamosel_contenerHost = 1;
        /**
          <p>This symbol is the offset where the {@link com.ldf.lamosel.R.attr#hostName}
          attribute's value can be found in the {@link #Lamosel} array.
        */
        public static final int Lamosel_hostName = 0;
        /**
          <p>This symbol is the offset where the {@link com.ldf.lamosel.R.attr#urlManager}
          attribute's value can be found in the {@link #Lamosel} array.
        */
        public static final int Lamosel_urlManager = 2;
    };
    public static final class xml {
        public static final int background_item_transp_gray=0x7f050001;
        public static final int lamosel_tab_background=0x7f050003;
    }
    public static final class color {
        public static final int coolgrey=0x7f08002f;
        public static final int grey=0x7f08003f;
        public static final int rose=0x7f080069;
        public static final int transparent=0x7f080081;
        public static final int white=0x7f080090;
    }
}
