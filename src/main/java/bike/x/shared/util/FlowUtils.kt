/*
 * Inverts a Boolean state flow's current value, e.g. false becomes true.
 */
package bike.x.shared.util

import kotlinx.coroutines.flow.MutableStateFlow

fun MutableStateFlow<Boolean>.toggle() {
    value = !value
}
