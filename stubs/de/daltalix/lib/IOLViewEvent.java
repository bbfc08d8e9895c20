// Stand-in for the IOL measurement library (not served): a view event.
package de.daltalix.lib;

public class IOLViewEvent extends IOLEvent {
    public enum IOLViewEventType { Appeared, Refreshed, Disappeared }

    public IOLViewEvent(IOLViewEventType type, String code, String comment) {
        super(type, code, comment);
    }
}
