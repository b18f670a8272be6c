/*
 * Models loading a lock key as immutable states: the key's eKey chunks are walked by index, then
 * its pass keys, or NoKeysAvailable when no key arrives. Each transition is a suspend lambda that
 * builds the next state; retry keeps the index and counts attempts, next advances it.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.data.LockKey
import com.splendo.kaluga.state.KalugaState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

sealed class AxaLockKeyState : KalugaState {
    /**
     * Reads only the first key from the flow; an empty flow gives NoKeysAvailable.
     */
    fun loadNextKey(activeKey: Flow<LockKey>): suspend () -> AxaLockKeyState = {
        activeKey.firstOrNull()?.let {
            ValidKey.EKeyChunkAvailable(it)
        } ?: NoKeysAvailable
    }

    /**
     * Like loadNextKey, but enters the pass key phase at the given index.
     */
    fun loadKey(key: Flow<LockKey>, passKeyIndex: Int): suspend () -> AxaLockKeyState = {
        key.firstOrNull()?.let {
            ValidKey.PassKeyAvailable(it, passKeyIndex)
        } ?: NoKeysAvailable
    }

    sealed class ValidKey(open val key: LockKey) : AxaLockKeyState() {
        data class PassKeyAvailable(
            override val key: LockKey,
            internal val passKeyIndex: Int = 0,
            internal val retries: Int = 0,
        ) : ValidKey(key) {
            /**
             * Advancing resets retries to 0, e.g. index 2 with 3 retries becomes index 3 with 0
             * retries.
             */
            val next: suspend () -> PassKeyAvailable = { PassKeyAvailable(key, passKeyIndex + 1) }
            val retry: suspend () -> PassKeyAvailable = { PassKeyAvailable(key, passKeyIndex, retries + 1) }

            // null when the index is past the end of the pass key list
            val passKey: String? = try {
                key.passKeyList[passKeyIndex]
            } catch (e: Exception) {
                null
            }
        }

        data class EKeyChunkAvailable(
            override val key: LockKey,
            internal val chunkIndex: Int = 0,
            internal val retries: Int = 0,
        ) : ValidKey(key) {
            val next: suspend () -> EKeyChunkAvailable = { EKeyChunkAvailable(key, chunkIndex + 1) }
            /**
             * Leaves the chunk phase for pass key index 0 with no retries.
             */
            val done: suspend () -> PassKeyAvailable = { PassKeyAvailable(key) }
            val retry: suspend () -> EKeyChunkAvailable = { EKeyChunkAvailable(key, chunkIndex, retries + 1) }

            // null when the index is past the end of the eKey chunk list
            val chunk: String? = try {
                key.eKeyChunkList[chunkIndex]
            } catch (e: Exception) {
                null
            }
        }
    }

    object NoKeysAvailable : AxaLockKeyState()
}
