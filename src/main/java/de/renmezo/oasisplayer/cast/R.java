package de.renmezo.oasisplayer.cast;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int oasis_cast_overlay_color = 2130969407;

        private color() {
        }
    }

    public static final class id {
        public static final int expandedControls = 2131231321;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_expanded_controls = 2131427363;

        private layout() {
        }
    }

    public static final class string {
        public static final int oasis_cast_introductory_overlay_title = 2131952067;

        private string() {
        }
    }

    public static final class style {
        public static final int Oasis = 2132017509;
        public static final int Oasis_ExpandedControlsTheme = 2132017511;

        private style() {
        }
    }
}
