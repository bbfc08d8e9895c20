/*
 * Holds optional success and failure callbacks, both null by default.
 */
package com.galrerel.sevenoneads.controllers

class OnInitListener(
  var onSuccess: (() -> Unit)? = null,
  var onFail: (() -> Unit)? = null
)
