package bike.x.shared.service

typealias LockId = String
typealias KeyId = String

/**
 * Which pass key of a lock's key is next, so a retry never reuses one.
 */
sealed class AxaLockKeySession {
    object New : AxaLockKeySession()
    data class Active(val keyId: KeyId, val passKeyIndex: Int) : AxaLockKeySession()
}

interface AxaLockKeySessionService {
    fun initialize(lockId: LockId, keyId: KeyId)
    fun inc(lockId: LockId)
    fun clear(lockId: LockId)
    fun get(lockId: LockId): AxaLockKeySession
}
