/*
 * Three in-stream positions, preRoll, midRoll and postRoll, passed to getAdBlock to choose a
 * block.
 */
package com.galrerel.sevenoneads.model

enum class InStreamType {
    preRoll,
    midRoll,
    postRoll
}
