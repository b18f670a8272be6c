package bike.x.shared.util

/**
 * Colours that differ per app target, as hex strings (#RRGGBB or #AARRGGBB); null for an unknown key.
 */
interface TargetColors {
    fun targetColorString(key: String): String?
}
