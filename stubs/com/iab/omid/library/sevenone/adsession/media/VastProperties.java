// Stand-in for the OM SDK's VAST properties (see Omid).
package com.iab.omid.library.sevenone.adsession.media;

public final class VastProperties {
    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isAutoPlay, Position position) {
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    /**
     * No skip state is kept, though the OM SDK's properties report this media as not skippable.
     */
    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(isAutoPlay, position);
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public Position getPosition() {
        return position;
    }
}
