// Stand-in for the IOL measurement library (not served): the privacy setting a session is started with.
package de.daltalix.lib;

public enum IOLSessionPrivacySetting {
    LIN
}
