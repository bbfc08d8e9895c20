// Stand-in for the IOL measurement library (not served): a video event.
package de.daltalix.lib;

public class IOLVideoEvent extends IOLEvent {
    public enum IOLVideoEventType { Play, Pause, Stop, Next, Previous, Replay, SeekBack, SeekForward }

    public IOLVideoEvent(IOLVideoEventType type, String code, String comment) {
        super(type, code, comment);
    }
}
