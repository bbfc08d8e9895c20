package de.jalrovik.easytracking

/**
 * This class is returned by [EasyTracker.test]. The EasyTestSession is a
 * collection of observation made during an active test session.
 *
 * It allows to verify if EasyTracker was setup and called correctly by
 * the unit test.
 */
class EasyTestSession {

    /**
     * List of all EasyTrack tracking calls made during the test session.
     */
    val methods: MutableList<TrackingMethod> = mutableListOf()

    /**
     * methodName is the recorded call. name holds the screen or event name, or the token for
     * registerPushToken, and is null for calls without one.
     */
    data class TrackingMethod(val methodName: String, val name:String?, val params: Map<String, Any?>?)

    /**
     * Returns the last tracking method called during the test session.
     *
     * @return The last tracking method called
     * @throws AssertionError If no tracking method was called.
     */
    fun getLastMethod(): TrackingMethod {
        if (methods.isEmpty()) throw AssertionError("No Tracking method was called.")
        return methods.last()
    }

    /**
     * Returns a tracking method recorded during the test session at the specified index.
     *
     * @param index The index of the tracking method.
     * @return The tracking method at the given index.
     * @throws AssertionError If no tracking method exists at the given index.
     */
    fun methodAt(index: Int): TrackingMethod {
        // Also covers an empty list. An AssertionError is thrown instead of
        // IndexOutOfBoundsException so a bad index fails as an assertion.
        if (index < 0 || index > methods.lastIndex) throw AssertionError("TrackingMethod at index `$index` doesn't exist.")
        return methods[index]
    }
}
