/*
 * Null and blank checks for strings and config objects, where a string counts as empty only when
 * it is null, "", or exactly one space.
 */
package com.galrerel.sevenoneads.headerbidding

import org.json.JSONObject

object Validator {
    fun notEmpty(string: String?): Boolean = notNull(string) && notEmptyString(string)

    fun notNull(`object`: Any?): Boolean = `object` != null

    fun notEmptyString(string: String?): Boolean = "" != string && " " != string

    fun configAndKeyPresent(obj: JSONObject, key: String): Boolean {
        return notNull(obj) && notEmpty(key)
    }
}
