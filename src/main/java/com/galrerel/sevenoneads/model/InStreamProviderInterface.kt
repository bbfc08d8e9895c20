/*
 * Contract for returning an ad block as a string for a given in-stream type.
 */
package com.galrerel.sevenoneads.model

interface InStreamProviderInterface {
    fun getAdBlock(ofType: InStreamType): String
}
