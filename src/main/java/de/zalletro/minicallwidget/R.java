package de.zalletro.minicallwidget;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_bg_clickable=0x7f020001;
        public static final int appwidget_bg_focused=0x7f020002;
        public static final int appwidget_bg_pressed=0x7f020003;
        public static final int appwidget_dark_bg=0x7f020004;
        public static final int appwidget_dark_bg_clickable=0x7f020005;
        public static final int appwidget_dark_bg_focused=0x7f020006;
        public static final int appwidget_dark_bg_pressed=0x7f020007;
        public static final int droid_calling=0x7f020008;
        public static final int minicallwidget_icon=0x7f020009;
        public static final int missed_call=0x7f02000a;
    }
    public static final class id {
        public static final int button_contacts=0x7f070002;
        public static final int button_ok=0x7f070005;
        public static final int edit_name=0x7f070001;
        public static final int edit_phonenumber=0x7f070003;
        public static final int frameLayout1=0x7f070000;
        public static final int imageview_picture=0x7f070004;
        public static final int minicallwidget_id=0x7f070006;
        public static final int minicallwidget_missedcalls=0x7f07000a;
        public static final int minicallwidget_name=0x7f070007;
        public static final int minicallwidget_picture=0x7f070008;
        public static final int minicallwidget_type=0x7f070009;
    }
    public static final class layout {
        public static final int configure_layout=0x7f030000;
        public static final int widget_initial_layout=0x7f030001;
        public static final int widget_layout=0x7f030002;
    }
    public static final class string {
        public static final int TYPE_HOME=0x7f050007;
        public static final int TYPE_MAIN=0x7f050006;
        public static final int TYPE_MOBILE=0x7f050008;
        public static final int TYPE_OTHER=0x7f05000a;
        public static final int TYPE_WORK=0x7f050009;
        public static final int app_name=0x7f050000;
        public static final int button_contacts_text=0x7f050005;
        public static final int button_ok_text=0x7f050004;
        public static final int help_text=0x7f05000b;
        public static final int hint_name=0x7f050002;
        public static final int hint_phonenumber=0x7f050003;
        public static final int loading_data=0x7f050001;
    }
    public static final class style {
        public static final int Text=0x7f060000;
        public static final int Text_Big=0x7f060002;
        public static final int Text_Normal=0x7f060003;
        public static final int Text_Small=0x7f060004;
        public static final int Text_VeryBig=0x7f060001;
        public static final int Text_VerySmall=0x7f060005;
    }
    public static final class xml {
        public static final int ministatuswidget_info=0x7f040000;
    }
}
