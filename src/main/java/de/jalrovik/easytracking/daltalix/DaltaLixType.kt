package de.jalrovik.easytracking.daltalix

/**
 * The DaltaLix measurement systems; each name is the identifier of its tracker.
 */
enum class DaltaLixType {
    ivw,
    oewa
}
