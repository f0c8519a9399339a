package com.bririnex.gatesonic;

public final class R {
    public static final class anim {
        public static final int custom_slide_in_left=0x7f040000;
        public static final int custom_slide_in_right=0x7f040001;
        public static final int custom_slide_out_left=0x7f040002;
        public static final int custom_slide_out_right=0x7f040003;
    }
    public static final class array {
        public static final int server_list=0x7f0a0000;
    }
    public static final class attr {
        public static final int backgroundDrawable=0x7f01000e;
        public static final int border=0x7f010002;
        public static final int border_color=0x7f010004;
        public static final int border_width=0x7f010003;
        public static final int camera_id=0x7f010001;
        public static final int circularImageViewStyle=0x7f010006;
        public static final int colorChecked=0x7f01000d;
        public static final int colorUnChecked=0x7f01000c;
        public static final int innerPadding=0x7f010010;
        public static final int isChecked=0x7f010011;
        public static final int shadow=0x7f010005;
        public static final int show_fps=0x7f010000;
        public static final int switchDrawable=0x7f01000f;
        public static final int switchMinWidth=0x7f01000a;
        public static final int switchPadding=0x7f01000b;
        public static final int switchStyle=0x7f010007;
        public static final int textLeft=0x7f010008;
        public static final int textRight=0x7f010009;
    }
    public static final class bool {
        public static final int debug_enabled=0x7f090000;
    }
    public static final class color {
        public static final int blue_cancel=0x7f070004;
        public static final int blue_dark=0x7f070003;
        public static final int color_white=0x7f070007;
        public static final int disabled_grey=0x7f070006;
        public static final int edit_text_bg=0x7f070001;
        public static final int edit_text_font=0x7f070002;
        public static final int main_bg=0x7f070000;
        public static final int transparent_bg=0x7f070005;
    }
    public static final class dimen {
        public static final int account_picture_margin_button=0x7f0b0006;
        public static final int action_button_text_size=0x7f0b0005;
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
        public static final int form_hint_text_size=0x7f0b0002;
        public static final int login_image_margin_button=0x7f0b0007;
        public static final int logo_margin_top=0x7f0b0004;
        public static final int pin_code_hint_text_size=0x7f0b0003;
        public static final int tuto_button_buttom_margin=0x7f0b000a;
        public static final int tuto_button_text_size=0x7f0b000b;
        public static final int tuto_button_top_margin=0x7f0b0009;
        public static final int tuto_top_margin=0x7f0b0008;
    }
    public static final class drawable {
        public static final int button_shape=0x7f020000;
        public static final int cancel_button_shape=0x7f020001;
        public static final int check_bg=0x7f020002;
        public static final int check_shape_bg=0x7f020003;
        public static final int edit_text=0x7f020004;
        public static final int edit_text_shape_bg=0x7f020005;
        public static final int gatesonic_logo=0x7f020006;
        public static final int gray_button=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int login_item=0x7f02000a;
        public static final int logo=0x7f02000b;
        public static final int pin_code_item_down=0x7f02000c;
        public static final int pin_code_item_up=0x7f02000d;
        public static final int recording_item=0x7f02000e;
        public static final int setting_item=0x7f02000f;
        public static final int setting_item_active=0x7f020010;
        public static final int settings_icon=0x7f020011;
        public static final int successful_identification_item=0x7f020012;
        public static final int switch_bg=0x7f020013;
        public static final int switch_thumb_activated=0x7f020014;
        public static final int take_photo_btn=0x7f020015;
        public static final int tuto_logo=0x7f020016;
        public static final int tuto_page_01=0x7f020017;
        public static final int tuto_page_02=0x7f020018;
        public static final int tuto_page_03=0x7f020019;
        public static final int tuto_page_04=0x7f02001a;
        public static final int tuto_page_05=0x7f02001b;
        public static final int tuto_page_06=0x7f02001c;
        public static final int user_icon=0x7f02001d;
    }
    public static final class id {
        public static final int action_settings=0x7f06003a;
        public static final int any=0x7f060000;
        public static final int back=0x7f060001;
        public static final int backBtn=0x7f060004;
        public static final int buttomTxt=0x7f06002e;
        public static final int cameraPreview=0x7f060003;
        public static final int cancelBtn=0x7f06000d;
        public static final int downloadTestBtn=0x7f060033;
        public static final int emailEditText=0x7f06000a;
        public static final int facePhoto=0x7f060007;
        public static final int fakeSurfaceView=0x7f060013;
        public static final int fd_activity_surface_view=0x7f060010;
        public static final int finishBtn=0x7f060030;
        public static final int firstNameEditText=0x7f060008;
        public static final int formLayout=0x7f060016;
        public static final int fragment_container=0x7f060014;
        public static final int front=0x7f060002;
        public static final int identificationSuccessfulLogo=0x7f06002f;
        public static final int inputPinCodeText=0x7f06001a;
        public static final int lastNameEditText=0x7f060009;
        public static final int loginBtn=0x7f060017;
        public static final int loginlogo=0x7f060015;
        public static final int logo=0x7f060019;
        public static final int logoWp=0x7f060020;
        public static final int logoutBtn=0x7f06000f;
        public static final int nextBtn=0x7f060039;
        public static final int okBtn=0x7f060012;
        public static final int okBtnWp=0x7f060022;
        public static final int pager=0x7f060036;
        public static final int photoWp=0x7f060005;
        public static final int pinCodeConfEditText=0x7f06000c;
        public static final int pinCodeEditText=0x7f06000b;
        public static final int progressBar1=0x7f06001f;
        public static final int reconizerTestBtn=0x7f060032;
        public static final int recordniglogo=0x7f06001c;
        public static final int registerBtn=0x7f060018;
        public static final int registerTestBtn=0x7f060031;
        public static final int retakeBtn=0x7f060011;
        public static final int scanBtn=0x7f06002d;
        public static final int sendBtn=0x7f06001b;
        public static final int serverUrlSpinner=0x7f060023;
        public static final int settignsBtn=0x7f06001e;
        public static final int settingsWp=0x7f060021;
        public static final int signUpBtn=0x7f06002b;
        public static final int skipBtn=0x7f060038;
        public static final int sonicFaceText=0x7f060026;
        public static final int sonicFaceWp=0x7f060024;
        public static final int sonicPinText=0x7f060028;
        public static final int sonicPinWp=0x7f060027;
        public static final int stopBtn=0x7f06002c;
        public static final int switchSoundMode=0x7f06002a;
        public static final int takePhotoBtn=0x7f060006;
        public static final int tbSonicFace=0x7f060025;
        public static final int tbSonicPin=0x7f060029;
        public static final int tutoBottomWp=0x7f060037;
        public static final int tutoPageImg=0x7f060034;
        public static final int tutoRoot=0x7f060035;
        public static final int updateBtn=0x7f06000e;
        public static final int userBtn=0x7f06001d;
    }
    public static final class layout {
        public static final int camera_layout=0x7f030000;
        public static final int edit_layout=0x7f030001;
        public static final int face_detect_surface_view=0x7f030002;
        public static final int face_preview_main_layout=0x7f030003;
        public static final int gatesonic_main_layout=0x7f030004;
        public static final int login_layout=0x7f030005;
        public static final int pin_auth_layout=0x7f030006;
        public static final int popup_loading_layout=0x7f030007;
        public static final int settings_layout=0x7f030008;
        public static final int signup_layout=0x7f030009;
        public static final int sonic_auth_layout=0x7f03000a;
        public static final int successful_identification_layout=0x7f03000b;
        public static final int test_menu_layout=0x7f03000c;
        public static final int tuto_page=0x7f03000d;
        public static final int tutorial=0x7f03000e;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class raw {
        public static final int face_rec_data=0x7f050000;
        public static final int haarcascade_frontalface_alt=0x7f050001;
    }
    public static final class string {
        public static final int DEV_MODE=0x7f080000;
        public static final int FONT_LIGHT=0x7f080003;
        public static final int FONT_REGULAR=0x7f080002;
        public static final int action_settings=0x7f080005;
        public static final int app_name=0x7f080004;
        public static final int back_text=0x7f080011;
        public static final int cancel_text=0x7f08001c;
        public static final int debug_tag_name=0x7f080001;
        public static final int face_error_popup_content_text=0x7f080023;
        public static final int face_error_popup_title_text=0x7f080022;
        public static final int finish_text=0x7f080018;
        public static final int form_cancel=0x7f08000e;
        public static final int form_hint_confirm=0x7f080009;
        public static final int form_hint_email=0x7f080008;
        public static final int form_hint_first_name=0x7f080006;
        public static final int form_hint_last_name=0x7f080007;
        public static final int form_hint_pin=0x7f08000a;
        public static final int form_hint_server=0x7f08000b;
        public static final int form_login=0x7f08000d;
        public static final int form_logout=0x7f08000f;
        public static final int form_signup=0x7f08000c;
        public static final int form_update=0x7f080010;
        public static final int label_auth_mode=0x7f080028;
        public static final int no_text=0x7f080017;
        public static final int ok_text=0x7f080014;
        public static final int processing_text=0x7f08001d;
        public static final int register_text=0x7f08001b;
        public static final int retake_text=0x7f080013;
        public static final int scan_text=0x7f08001a;
        public static final int send_text=0x7f080019;
        public static final int sonic_face_text=0x7f08001f;
        public static final int sonic_pin_text=0x7f080020;
        public static final int sonic_session_error_popup_content_text=0x7f080025;
        public static final int sonic_session_error_popup_title_text=0x7f080024;
        public static final int spinner_service_text=0x7f080021;
        public static final int stop_text=0x7f080015;
        public static final int successful_identification_text=0x7f08001e;
        public static final int switch_left_text=0x7f080026;
        public static final int switch_right_text=0x7f080027;
        public static final int take_text=0x7f080012;
        public static final int tuto_next_text=0x7f08002a;
        public static final int tuto_skip_text=0x7f080029;
        public static final int yes_text=0x7f080016;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
        public static final int PopupDialogTheme=0x7f0c0002;
    }
    public static final class styleable {
        public static final int[] AppTheme={
            0x7f010006
        };
        public static final int AppTheme_circularImageViewStyle=0;
        public static final int[] CameraBridgeViewBase={
            0x7f010000, 0x7f010001
        };
        public static final int CameraBridgeViewBase_camera_id=1;
        public static final int CameraBridgeViewBase_show_fps=0;
        public static final int[] CircularImageView={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int CircularImageView_border=0;
        public static final int CircularImageView_border_color=2;
        public static final int CircularImageView_border_width=1;
        public static final int CircularImageView_shadow=3;
        public static final int[] Switch={
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        public static final int Switch_backgroundDrawable=6;
        public static final int Switch_colorChecked=5;
        public static final int Switch_colorUnChecked=4;
        public static final int Switch_innerPadding=8;
        public static final int Switch_isChecked=9;
        public static final int Switch_switchDrawable=7;
        public static final int Switch_switchMinWidth=2;
        public static final int Switch_switchPadding=3;
        public static final int Switch_textLeft=0;
        public static final int Switch_textRight=1;
    }
}
