package bike.x.shared.util

/**
 * The outcome of a write: the value it produced, or the message of what went wrong.
 */
sealed class PerformActionState<out T> {
    data class Success<T>(val value: T) : PerformActionState<T>()
    data class Failure(val message: String) : PerformActionState<Nothing>()
}
