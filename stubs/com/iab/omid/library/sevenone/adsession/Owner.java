// Stand-in for the OM SDK (see Omid): the values the player uses.
package com.iab.omid.library.sevenone.adsession;

public enum Owner {
    NATIVE
}
