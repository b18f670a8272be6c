package bike.x.shared.resources

/**
 * A platform-free text style: font weight, size in sp and ARGB colour. lineHeight is in sp, when
 * set.
 */
data class TextStyle(
    val font: FontWeight,
    val fontSize: Float,
    val textColor: Int,
    val lineHeight: Float? = null,
    val textAlign: TextAlign = TextAlign.START,
    val isUnderlined: Boolean = false,
)
