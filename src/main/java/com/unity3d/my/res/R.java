package com.unity3d.my.res;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static final int isHardwareAccelerated = 2131034118;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int logo_48white = 2131231175;
        public static final int logo_android_push = 2131231176;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886175;
        public static final int fcm_channel_id = 2131886348;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 2132082690;
    }
}
