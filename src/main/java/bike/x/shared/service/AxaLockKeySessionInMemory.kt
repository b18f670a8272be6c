/*
 * Keeps per-lock key sessions in an in-memory IsoMutableMap. initialize starts an Active session
 * at pass-key index 0, inc raises that index, clear drops the entry, and get returns New for any
 * lock with no entry, so inc only has an effect after initialize.
 */
package bike.x.shared.service

import co.touchlab.stately.collections.IsoMutableMap
import com.splendo.kaluga.logging.debug

internal class AxaLockKeySessionInMemory : AxaLockKeySessionService {

    private val cache = IsoMutableMap<LockId, AxaLockKeySession>()

    override fun initialize(lockId: LockId, keyId: KeyId) {
        debug(TAG, "initialize(): lock $lockId, key: $keyId")
        cache[lockId] = AxaLockKeySession.Active(keyId, 0)
    }

    override fun inc(lockId: LockId) {
        debug(TAG, "inc(): lock $lockId")
        cache.inc(lockId)
    }

    override fun clear(lockId: LockId) {
        debug(TAG, "clear(): lock $lockId")
        cache.remove(lockId)
    }

    override fun get(lockId: LockId): AxaLockKeySession {
        debug(TAG, "get(): lock $lockId")
        return cache[lockId] ?: AxaLockKeySession.New
    }

    /**
     * Only an Active entry advances, e.g. Active(k, 2) becomes Active(k, 3); a missing or
     * non-Active entry is left unchanged.
     */
    private fun <K> MutableMap<K, AxaLockKeySession>.inc(key: K) {
        (this[key] as? AxaLockKeySession.Active)?.let {
            this[key] = it.copy(passKeyIndex = it.passKeyIndex + 1)
        }
    }

    private companion object {
        const val TAG = "AxaLockSessionInMemory"
    }
}
