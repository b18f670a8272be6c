package bike.x.shared.models

/**
 * INACTIVE means the account still needs payment info before it can ride.
 */
enum class AccountState {
    ACTIVE,
    INACTIVE
}
