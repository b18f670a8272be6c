package bike.x.shared.models.data

import bike.x.shared.models.BikeType

class PaymentConfiguration(data: PaymentConfigurationData) {
    val currency: String = data.currency
    val paymentPeriod = data.paymentPeriod
    val periodFee: Double? = data.periodFee
    private val paymentData = data.paymentData

    /**
     * The fees for a bike type; null when the plan does not price that type.
     */
    operator fun get(bikeType: BikeType): PaymentData? = paymentData[bikeType.type]
}
