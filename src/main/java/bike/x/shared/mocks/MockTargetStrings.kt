package bike.x.shared.mocks

import bike.x.shared.util.TargetStrings

/**
 * Echoes the key, so tests can see which text was asked for.
 */
class MockTargetStrings : TargetStrings {
    override fun targetString(key: String): String = key
}
