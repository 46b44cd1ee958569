package dortanex.tech.dsp;

public final class R {
    private R() {
    }

    // type 0x01 is attr under Debian's aapt (v1), which makes the resources: the anims are type 0x02
    public static final class anim {
        public static final int back = 0x7f02000c;
        public static final int forward = 0x7f02001d;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int circle_shape = 0x7f08011c;
        public static final int circular_progress_bar = 0x7f08011d;
        public static final int ic_action_close = 0x7f080164;
        public static final int ic_action_informer = 0x7f080165;
        public static final int ic_action_sound_off = 0x7f080166;
        public static final int ic_action_sound_on = 0x7f080167;
        public static final int informer_background = 0x7f08017d;
        public static final int progress_background = 0x7f0802c3;

        private drawable() {
        }
    }

    public static final class id {
        public static final int advertiser = 0x7f0a0059;
        public static final int advertiser_container = 0x7f0a005a;
        public static final int baraban = 0x7f0a006d;
        public static final int calc_container = 0x7f0a009a;
        public static final int close_button = 0x7f0a00da;
        public static final int close_container = 0x7f0a00dc;
        public static final int close_layout = 0x7f0a00dd;
        public static final int companion = 0x7f0a00e0;
        public static final int content_container = 0x7f0a00e7;
        public static final int informer_button = 0x7f0a01ae;
        public static final int informer_layout = 0x7f0a01af;
        public static final int infromer_text = 0x7f0a01b0;
        public static final int progress_bar = 0x7f0a0384;
        public static final int progress_layout = 0x7f0a0387;
        public static final int progress_text = 0x7f0a0388;
        public static final int sound_button = 0x7f0a03c2;
        public static final int sound_layout = 0x7f0a03c3;
        public static final int webview = 0x7f0a044c;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_fullscreen_ad = 0x7f0d001d;
        public static final int activity_interstitial_ad = 0x7f0d001e;
        public static final int activity_rewarded_ad = 0x7f0d001f;
        public static final int advertiser_layout = 0x7f0d0025;
        public static final int close_layout = 0x7f0d00b3;
        public static final int informer_layout = 0x7f0d00dd;
        public static final int interstitial_banner = 0x7f0d00de;
        public static final int progress_layout = 0x7f0d015f;
        public static final int sound_layout = 0x7f0d0163;

        private layout() {
        }
    }

    public static final class raw {
        public static final int alphassl_intermediate_cert = 0x7f110000;

        private raw() {
        }
    }

    public static final class string {
        public static final int ad_by = 0x7f12001c;
        public static final int get_ad_endpoint = 0x7f1200aa;

        private string() {
        }
    }
}
