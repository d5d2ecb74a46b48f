package com.obtevio.util.qrcode;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_camera_all=0x7f020000;
        public static final int btn_camera_all_click=0x7f020001;
        public static final int btn_shutter_background=0x7f020002;
        public static final int ic_launcher_icon=0x7f020003;
        public static final int welcom=0x7f020004;
    }
}
