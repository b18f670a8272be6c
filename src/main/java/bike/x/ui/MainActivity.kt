/*
 * Hosts the home screen as a Compose activity: it takes its view model from Koin, passes incoming
 * links to it, and picks which top-level layout to show. Links come in three ways, all ending in
 * handleLinks: the launch intent in onCreate, later intents through onNewIntent, and Firebase
 * dynamic links that resolve asynchronously for variants that use them. handleLinks sends
 * payment-success links to a handler shared by every variant and all other links to the auth
 * handler of the concrete view model. Layout supplies theme and composition locals, then switches
 * on three visibility flows.
 */
package bike.x.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import bike.x.shared.models.AppVariant
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.AppColors
import bike.x.shared.resources.Colors
import bike.x.shared.viewModels.home.variants.BaseHomeViewModel
import bike.x.shared.viewModels.home.variants.HomeBookingViewModel
import bike.x.shared.viewModels.home.variants.HomeHybridViewModel
import bike.x.shared.viewModels.home.variants.HomeTompViewModel
import bike.x.shared.viewModels.home.variants.HomeViewModel
import bike.x.ui.common.architecture.KalugaViewModelComposeActivity
import bike.x.ui.common.util.localAlertBuilder
import bike.x.ui.common.util.localAppColors
import bike.x.ui.common.util.localAppVariant
import bike.x.ui.common.util.localHudBuilder
import bike.x.ui.common.util.localKeyboardBuilder
import bike.x.ui.layout.authentication.AuthenticationLayout
import bike.x.ui.layout.home.HomeLayout
import bike.x.ui.layout.profile.ProfileLayout
import bike.x.ui.layout.redirect.RedirectLayout
import com.google.android.material.composethemeadapter.MdcTheme
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.splendo.kaluga.alerts.alertPresenterBuilder
import com.splendo.kaluga.hud.AndroidHUD
import com.splendo.kaluga.keyboard.keyboardManagerBuilder
import com.splendo.kaluga.logging.debug
import java.net.URL
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@ExperimentalAnimationApi
class MainActivity : KalugaViewModelComposeActivity<BaseHomeViewModel>(), KoinComponent {

	/**
	 * Koin resolves this lazily as a BaseHomeViewModel; handleLinks later branches on its concrete
	 * subtype.
	 */
	override val viewModel: BaseHomeViewModel by viewModel<BaseHomeViewModel>()
	private val appVariant: AppVariant by inject()
	/**
	 * Layout casts this to AppColors, so the injected Colors must be an AppColors or composition
	 * throws.
	 */
	private val appColors: Colors by inject()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Only listen for Firebase dynamic links when the app variant uses them
		if (viewModel.appVariant.usesDynamicLinks) {
			// Passing the activity to the listeners ties their callbacks to its lifecycle.
			registerDynamicLinksListener()
		}

		// Runs on every creation, whether or not dynamic links are enabled.
		handleAppLinks(intent)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		// Handle scenario when activity is already started
		// and we open the app using app links
		handleAppLinks(intent)
	}

	@Composable
	override fun Layout(viewModel: BaseHomeViewModel) {
		// This is needed to apply Material Components Theme to all Layouts
		MdcTheme {
			CompositionLocalProvider(
				localHudBuilder provides AndroidHUD.hudBuilder(this),
				localAlertBuilder provides alertPresenterBuilder(this),
				localKeyboardBuilder provides keyboardManagerBuilder(this),
				localAppVariant provides appVariant,
				localAppColors provides (appColors as AppColors)
			) {
				MainActivityLayoutImpl(viewModel)
			}
		}
	}

	private fun handleAppLinks(intent: Intent?) {
		// Intents without a data URI, such as a plain launcher start, are ignored.
		intent?.data?.let { deepLink ->
			handleLinks(deepLink)
		}
	}

	private fun registerDynamicLinksListener() {
		FirebaseDynamicLinks.getInstance()
			.getDynamicLink(intent)
			.addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
				debug("MainActivity") { "pendingDynamicLinkData = $pendingDynamicLinkData" }
				pendingDynamicLinkData?.link?.let { deepLink ->
					handleLinks(deepLink)
				}
			}
			.addOnFailureListener(this) { }
	}

	private fun handleLinks(uri: Uri) {
		// java.net.URL only accepts schemes it has a protocol handler for, such as http or https;
		// any other scheme makes this constructor throw before the link is dispatched.
		val fullUrl = URL(uri.toString())
		debug(tag = "handleDeepLinks") { "url is $fullUrl" }
		// A nested "link" query parameter takes precedence; without one, the handled link is the
		// full URL as delivered, with its own query if it has one.
		val link = uri.getQueryParameter("link") ?: fullUrl.toString()
		when (link.contains("paymentInfoSuccess")) {
			true -> viewModel.handlePaymentLinksResponse(link)
			else -> when(val model = viewModel) {
				is HomeHybridViewModel -> model.handleDeepLinkAuth(link)
				is HomeTompViewModel -> model.handleDeepLinkAuth(link)
				is HomeBookingViewModel -> model.handleDeepLinkAuth(link)
				is HomeViewModel -> { /* no op */ }
			}
		}
	}

	@Composable
	internal fun MainActivityLayoutImpl(model: BaseHomeViewModel) {
		Column(
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// Each flag is compared with == true below, so a null value counts as hidden.
			val profileVisible by model.isProfileVisible.stateFlow.collectAsState()
			val selectAccountVisible by model.isSelectAccountVisible.stateFlow.collectAsState()
			val redirectViewVisible by model.isRedirectViewVisible.stateFlow.collectAsState()
			// Order sets priority: redirect beats profile, profile beats account selection, and
			// home shows only when all three are off.
			when {
				redirectViewVisible == true -> {
					RedirectLayout(model.navigator)
				}
				profileVisible == true -> {
					ProfileLayout()
				}
				selectAccountVisible == true -> {
					// A fresh navigator is built whenever this branch is composed.
					AuthenticationLayout(
						SelectAccountRoutingNavigator(),
					)
				}
				else -> {
					HomeLayout(model)
				}
			}
		}
	}
}
