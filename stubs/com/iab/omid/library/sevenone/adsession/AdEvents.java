// Stand-in for the OM SDK's ad events (see Omid): records them on their session.
package com.iab.omid.library.sevenone.adsession;

import com.iab.omid.library.sevenone.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.record("impressionOccurred");
    }

    public void loaded(VastProperties properties) {
        session.record("loaded " + properties.getPosition() + (properties.isAutoPlay() ? " autoplay" : ""));
    }
}
