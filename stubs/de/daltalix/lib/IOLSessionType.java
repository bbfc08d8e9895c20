// Stand-in for the IOL measurement library (not served): the measurement systems a session reports to.
package de.daltalix.lib;

public enum IOLSessionType {
    SZM,
    OEWA
}
