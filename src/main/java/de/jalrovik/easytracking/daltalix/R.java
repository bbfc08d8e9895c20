package de.jalrovik.easytracking.daltalix;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131951660;

        private string() {
        }
    }
}
