package bike.x.shared.mocks

import bike.x.shared.util.TargetColors

/**
 * Gives the same colour for every key, so no key is missing.
 */
class MockTargetColors : TargetColors {
    override fun targetColorString(key: String): String? = "#3E8FB7"
}
