package bike.x.shared.mocks

import bike.x.shared.models.SubscriptionType
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData

object DummySubscriptionPlans {

    /**
     * Every plan below has sleepMode on. All except the cycle rent plan cap the regular
     * reservation price at 33.
     */
    val subscriptionPlan = SubscriptionPlanData(
        id = "1",
        null,
        null,
        null,
        null,
        cityId = "xbike",
        title = "mock_plan",
        null,
        maxPriceReservationRegular = 33,
        null,
        type = SubscriptionType.HELLOBIKE.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * This plan and tshCorporateSubscriptionPlan are both TSH in tshbike. They differ only by id
     * and title.
     */
    val acquiredSubscriptionPlan = SubscriptionPlanData(
        id = "2",
        null,
        null,
        null,
        null,
        cityId = "tshbike",
        title = "mock_plan2",
        null,
        maxPriceReservationRegular = 33,
        null,
        type = SubscriptionType.TSH.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }

    val acquiredWaterTaxiSubscriptionPlan = SubscriptionPlanData(
        id = "5",
        null,
        null,
        null,
        null,
        cityId = "watertaxi",
        title = "mock_plan_watertaxi",
        null,
        maxPriceReservationRegular = 33,
        null,
        type = SubscriptionType.WATERTAXI.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }

    val corporateSubscriptionPlan = SubscriptionPlanData(
        id = "3",
        null,
        null,
        null,
        null,
        cityId = "xbike",
        title = "mock_plan3",
        null,
        maxPriceReservationRegular = 33,
        null,
        type = SubscriptionType.STANDARD.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }

    val tshCorporateSubscriptionPlan = SubscriptionPlanData(
        id = "4",
        null,
        null,
        null,
        null,
        cityId = "tshbike",
        title = "mock_plan4",
        null,
        maxPriceReservationRegular = 33,
        null,
        type = SubscriptionType.TSH.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * Reuses id "1" from subscriptionPlan, so a lookup by id cannot tell them apart. Its price cap
     * is 0, not 33.
     */
    val cycleRentSubscriptionPlan = SubscriptionPlanData(
        id = "1",
        null,
        null,
        null,
        null,
        cityId = "cyclerent",
        title = "clPlan",
        null,
        maxPriceReservationRegular = 0,
        null,
        type = SubscriptionType.CYCLERENT.fullName,
        sleepMode = true
    ).let {
        SubscriptionPlan(it)
    }
}
