/*
 * Each entry carries a display string, and invoking the companion finds the entry matching it
 * exactly, or null.
 */
package bike.x.shared.models

enum class Environment (val value: String) {
    DEV("Dev"),
    STAGING("Staging"),
    PRODUCTION("Production");

    companion object {
        operator fun invoke(value: String) = values().find { it.value == value }
    }
}
