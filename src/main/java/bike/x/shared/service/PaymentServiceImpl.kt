/*
 * Derives payment URLs from app config and the logged-in user's uid, and the reset and
 * subscription URLs extend the setup URL with extra query parameters.
 */
package bike.x.shared.service

import bike.x.shared.util.safeInject
import bike.x.shared.models.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PaymentServiceImpl : PaymentService, KoinComponent {
    private val appConfig: AppConfig by safeInject()
    private val userAuthService: UserAuthService by safeInject()

    /**
     * Logged-out (null) users emit nothing, so collectors wait until someone logs in.
     */
    override val setupURL: Flow<String> = userAuthService.loggedInUser.filterNotNull().mapLatest { user ->
        "${appConfig.paymentURL}/${user.uid}?client=${appConfig.client}"
    }
    override val resetPaymentUrl: Flow<String> = setupURL.mapLatest { "$it&reset=true" }

    /**
     * Suspends for the first setup URL and returns null only if that stream completes without
     * emitting.
     */
    override suspend fun acquireSubscriptionUrl(subscriptionPlanId: String): String? = setupURL.firstOrNull()?.let { url ->
        "$url&subscription_plan=$subscriptionPlanId"
    }
}
