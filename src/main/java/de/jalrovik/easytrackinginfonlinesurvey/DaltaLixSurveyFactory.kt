/*
 * Creates a survey session for an offer and a country code.
 */
package de.jalrovik.easytrackinginfonlinesurvey

interface DaltaLixSurveyFactory {
    fun getDaltaLix(offerId: String, countryCode: String): DaltaLixSurveyWrapper
}
