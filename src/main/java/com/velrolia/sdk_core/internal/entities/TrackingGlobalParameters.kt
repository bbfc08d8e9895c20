package com.velrolia.sdk_core.internal.entities

/** The settings that go with every tagging and tracking request. Null means not set. */
class TrackingGlobalParameters : BaseGlobalParameters()
