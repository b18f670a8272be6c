package bike.x.shared.util

object CommonUtils {
    fun <A, B> pairOf(first: A, second: B): Pair<A, B> = Pair(first, second)

    /**
     * Upper-cases the first character only, e.g. "goingeasy" gives "Goingeasy".
     */
    fun capitalize(text: String): String = text.replaceFirstChar { it.uppercaseChar() }

    /**
     * A blank string as long as the given length, to keep a label's width.
     */
    fun createEmptySpaceString(length: Int): String = " ".repeat(length)
}
