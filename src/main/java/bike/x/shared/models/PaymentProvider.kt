package bike.x.shared.models

/**
 * providerValue is the name shown to the user.
 */
enum class PaymentProvider(val providerValue: String) {
    MOLLIE("Mollie"),
    BUCKAROO("Buckaroo")
}
