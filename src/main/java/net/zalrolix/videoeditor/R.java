package net.zalrolix.videoeditor;

/**
 * Resource IDs for the resources in {@code res/}.
 */
public final class R {

    private R() {
    }

    /** Color resources. */
    public static final class color {
        public static int icon_bg = 0x7F04000B;

        private color() {
        }
    }

    /** Drawable resources. */
    public static final class drawable {
        public static int ic_launcher_foreground = 0x7F060057;
        public static int ic_launcher_monochrome = 0x7F060058;

        private drawable() {
        }
    }

    /** Launcher icon mipmaps. */
    public static final class mipmap {
        public static int ic_launcher = 0x7F0B0000;
        public static int ic_launcher_round = 0x7F0B0001;

        private mipmap() {
        }
    }

    /** String resources. */
    public static final class string {
        public static int app_name = 0x7F0E0003;

        private string() {
        }
    }

    /** Style resources. */
    public static final class style {
        public static int Theme_KVideoEditor = 0x7F0F0029;

        private style() {
        }
    }

    /** XML resources. */
    public static final class xml {
        /** Data extraction rules. */
        public static int data_extraction_rules = 0x7F110000;
        /** File path configuration. */
        public static int file_paths = 0x7F110001;

        private xml() {
        }
    }
}
