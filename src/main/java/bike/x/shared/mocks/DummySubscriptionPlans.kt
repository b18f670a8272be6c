/*
 * Declares six fixed SubscriptionPlan values. Each is built from SubscriptionPlanData and wrapped
 * at once, and each stores its SubscriptionType through fullName.
 */
package bike.x.shared.mocks

import bike.x.shared.models.SubscriptionType
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData

object DummySubscriptionPlans {

    val subscriptionPlan = SubscriptionPlanData(
        documentID = "1",
        merchant = "xbike",
        name = "mock_plan",
        type = SubscriptionType.HELLOBIKE.fullName,
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * Shares both merchant and TSH type with tshCorporateSubscriptionPlan, so only documentID ("2"
     * versus "4") and name tell the two apart.
     */
    val acquiredSubscriptionPlan = SubscriptionPlanData(
        documentID = "2",
        merchant = "tshbike",
        name = "mock_plan2",
        type = SubscriptionType.TSH.fullName,
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * Id "5" is the highest in this object. Ids run from 1 to 5.
     */
    val acquiredWaterTaxiSubscriptionPlan = SubscriptionPlanData(
        documentID = "5",
        merchant = "watertaxi",
        name = "mock_plan_watertaxi",
        type = SubscriptionType.WATERTAXI.fullName,
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * Has the same merchant as subscriptionPlan but is typed STANDARD, so a check on type, not on
     * merchant, separates the two.
     */
    val corporateSubscriptionPlan = SubscriptionPlanData(
        documentID = "3",
        merchant = "xbike",
        name = "mock_plan3",
        type = SubscriptionType.STANDARD.fullName,
    ).let {
        SubscriptionPlan(it)
    }

    val tshCorporateSubscriptionPlan = SubscriptionPlanData(
        documentID = "4",
        merchant = "tshbike",
        name = "mock_plan4",
        type = SubscriptionType.TSH.fullName,
    ).let {
        SubscriptionPlan(it)
    }

    /**
     * Reuses id "1" from subscriptionPlan,, so a lookup by id cannot tell them apart.
     */
    val cycleRentSubscriptionPlan = SubscriptionPlanData(
        documentID = "1",
        merchant = "cyclerent",
        name = "clPlan",
        type = SubscriptionType.CYCLERENT.fullName,
    ).let {
        SubscriptionPlan(it)
    }
}
