/*
 * Holds one fixed LockKeyData for lock "1". Its public key is eleven hyphen-joined parts, and it
 * has twenty-one pass keys.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.LockKeyData

internal object DummyKeys {

    val keyData = LockKeyData(
        lockID = "1",
        publicKey = (0..10).joinToString("-") { "publicKeyDummy$it" },
        passKeys = (0..20).map { "passKey_$it" },
        passKeysVersion = 42,
        null,
        true
    )
}
