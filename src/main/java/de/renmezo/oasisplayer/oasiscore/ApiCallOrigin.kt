/*
 * Origins of an API call, each holding a lowercase string value.
 */
package de.renmezo.oasisplayer.oasiscore

enum class ApiCallOrigin(val origin: String) {
  USER("user"),
  API("api"),
  RESUME("resume"),
}
