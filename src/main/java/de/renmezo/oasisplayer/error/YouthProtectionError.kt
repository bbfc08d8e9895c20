/*
 * Youth-protection error with the fixed type CONTENT_YOUTH_PROTECTED, an optional age and never a
 * cause.
 */
package de.renmezo.oasisplayer.error

class YouthProtectionError(val age: Int?, code: String?, message: String?) : OasisError(OasisErrorType.CONTENT_YOUTH_PROTECTED, code, message)
