package bike.x.shared.util

/**
 * Texts that differ per app target, looked up by their resource key.
 */
interface TargetStrings {
    fun targetString(key: String): String
}
