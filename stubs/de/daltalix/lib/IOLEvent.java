// Stand-in for the IOL measurement library (not served): what a session logs, an event type with its code and comment.
package de.daltalix.lib;

public abstract class IOLEvent {
    public final Enum<?> type;
    public final String code;
    public final String comment;

    protected IOLEvent(Enum<?> type, String code, String comment) {
        this.type = type;
        this.code = code;
        this.comment = comment;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", code=" + code + ", comment=" + comment + ")";
    }
}
