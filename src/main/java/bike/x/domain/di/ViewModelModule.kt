/*
 * Registers the home screen view model for Koin and picks its concrete class from the app
 * variant's type each time a view model is created. Each branch builds its model with a fresh
 * alert presenter builder.
 */
package bike.x.domain.di

import bike.x.shared.models.AppVariant
import bike.x.shared.models.AppVariantType
import bike.x.shared.viewModels.home.variants.BaseHomeViewModel
import bike.x.shared.viewModels.home.variants.HomeBookingViewModel
import bike.x.shared.viewModels.home.variants.HomeHybridViewModel
import bike.x.shared.viewModels.home.variants.HomeTompViewModel
import bike.x.shared.viewModels.home.variants.HomeViewModel
import com.splendo.kaluga.alerts.AlertPresenter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.module.Module
import org.koin.dsl.module

object ViewModelModule : KoinComponent {

    val module: Module =
        module {
            // The home screen view model depends on the configured app variant
            viewModel<BaseHomeViewModel> {
                // Resolved from Koin, so a module that defines AppVariant must be loaded too, or
                // this lookup fails when the view model is requested.
                val appVariant = get<AppVariant>()

                // With no else branch, this when compiles only while its cases cover every
                // AppVariantType, so a new type needs a branch here.
                when (appVariant.type) {
                    // Regular and subscription variants share the same HomeViewModel class.
                    AppVariantType.REGULAR -> HomeViewModel(
                        AlertPresenter.Builder(),
                    )

                    AppVariantType.SUBSCRIPTION -> HomeViewModel(
                        AlertPresenter.Builder(),
                    )

                    AppVariantType.TOMP -> HomeTompViewModel(
                        AlertPresenter.Builder(),
                    )

                    AppVariantType.HYBRID -> HomeHybridViewModel(
                        AlertPresenter.Builder(),
                    )

                    AppVariantType.BOOKING -> HomeBookingViewModel(
                        AlertPresenter.Builder(),
                    )
                }
            }
        }
}
