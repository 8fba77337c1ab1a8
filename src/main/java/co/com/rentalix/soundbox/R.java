package co.com.rentalix.soundbox;

/**
 * Identificadores de recursos de la aplicacion.
 */
public final class R {

    private R() { }

    public static final class id {
        private id() { }

        public static int root = 0x7f080187;
        public static int viewLink = 0x7f080207;
        public static int linkMsg = 0x7f080105;
        public static int inputCode = 0x7f0800f4;
        public static int connStatus = 0x7f08008c;
        public static int btnLink = 0x7f080069;
        public static int lastAmount = 0x7f0800fc;
        public static int lastMeta = 0x7f0800fd;
        public static int viewMain = 0x7f080208;
        public static int alertBox = 0x7f080047;
        public static int bizName = 0x7f08005e;
        public static int bizMeta = 0x7f08005d;
        public static int liveDot = 0x7f080108;
        public static int stepsList = 0x7f0801cb;
        public static int queueInfo = 0x7f08017d;
        public static int btnDataMain = 0x7f080066;
        public static int btnTermsMain = 0x7f08006e;
        public static int btnAppInfo = 0x7f080065;
        public static int btnDiag = 0x7f080067;
        public static int diagText = 0x7f0800a7;
        public static int btnDiagClear = 0x7f080068;
        public static int btnUnlink = 0x7f08006f;
        public static int historyList = 0x7f0800e5;
        public static int viewSetup = 0x7f080209;
        public static int setupTitle = 0x7f0801a3;
        public static int setupProgress = 0x7f0801a2;
        public static int setupHint = 0x7f0801a1;
        public static int stepActions = 0x7f0801c5;
        public static int stepBadge = 0x7f0801c6;
        public static int stepTitle = 0x7f0801ca;
        public static int stepDesc = 0x7f0801c9;
        public static int stepButton = 0x7f0801c7;
        public static int stepButton2 = 0x7f0801c8;
        public static int chkPerms = 0x7f080080;
        public static int permSummary = 0x7f080176;
        public static int btnReviewPerms = 0x7f08006c;
        public static int chkData = 0x7f08007f;
        public static int btnReadData = 0x7f08006a;
        public static int chkTerms = 0x7f080081;
        public static int btnReadTerms = 0x7f08006b;
        public static int btnSetupDone = 0x7f08006d;
    }

    public static final class string {
        private string() { }
        public static int app_name = 0x7f0f001c;
        public static int channel_name = 0x7f0f002b;
        public static int notif_text = 0x7f0f009c;
        public static int notif_title = 0x7f0f009d;
    }

    public static final class color {
        private color() { }
        public static int bad_bg = 0x7f050021;
        public static int bad_text = 0x7f050022;
        public static int brand_blue = 0x7f050023;
        public static int brand_navy = 0x7f050024;
        public static int card = 0x7f05002f;
        public static int ic_launcher_bg = 0x7f050064;
        public static int ink = 0x7f050065;
        public static int ink_soft = 0x7f050066;
        public static int line = 0x7f050067;
        public static int ok = 0x7f0502da;
        public static int ok_bg = 0x7f0502db;
        public static int paper = 0x7f0502dc;
        public static int warn_bg = 0x7f0502f3;
        public static int warn_text = 0x7f0502f4;
    }

    public static final class drawable {
        private drawable() { }
        public static int badge_ok = 0x7f07007a;
        public static int badge_pending = 0x7f07007b;
        public static int bg_alert = 0x7f07007c;
        public static int bg_card = 0x7f07007d;
        public static int bg_hero = 0x7f07007e;
        public static int bg_input = 0x7f07007f;
        public static int bg_pill_glass = 0x7f070080;
        public static int dot_live = 0x7f07008e;
        public static int ic_launcher_background = 0x7f070099;
        public static int ic_launcher_foreground = 0x7f07009a;
        public static int ic_logo_fg = 0x7f07009b;
        public static int ic_stat_sound = 0x7f0700a4;
        public static int logo_asys = 0x7f0700a5;
    }

    public static final class layout {
        private layout() { }
        public static int activity_main = 0x7f0b001c;
        public static int item_step = 0x7f0b002f;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class style {
        private style() { }
        public static int Base_Theme_ASYSSoundbox = 0x7f10004b;
        public static int Theme_ASYSSoundbox = 0x7f10020c;
    }

    public static final class xml {
        private xml() { }
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
