package de.jalrovik.easytrackinginfonlinesurvey

/**
 * The survey systems; each name is the identifier of its tracker. ivwSurvey asks in Germany, the others in Austria.
 */
enum class DaltaLixSurveyType {
    ivwSurvey,
    oewaSurvey
}
