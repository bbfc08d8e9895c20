package de.jalrovik.easytrackinginfonlinesurvey;

public final class R {
    private R() {
    }
}
