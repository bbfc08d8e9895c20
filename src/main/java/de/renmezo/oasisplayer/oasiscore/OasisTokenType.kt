/*
 * Token kinds whose value strings become keys of the JS token map.
 */
package de.renmezo.oasisplayer.oasiscore

enum class OasisTokenType(val value: String) {
  Id("idtoken"),
  Mira("miratoken"),
  DeviceId("deviceId"),
  AbTestAllowed("ab_test_allowed")
}
