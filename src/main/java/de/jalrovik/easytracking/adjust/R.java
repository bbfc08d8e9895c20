package de.jalrovik.easytracking.adjust;

public final class R {
    private R() {
    }
}
