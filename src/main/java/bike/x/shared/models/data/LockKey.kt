package bike.x.shared.models.data

/**
 * The e-key of a lock, split into the chunks written to it, and its pass keys.
 */
class LockKey(data: LockKeyData) {
    val eKeyChunkList: List<String> = data.publicKey.split("-")
    val passKeyList: List<String> = data.passKeys
}
