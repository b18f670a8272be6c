package bike.x.shared.viewModels.home.topBanner.row

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent

/**
 * A row of the activity banner. The uid is the selection id of the row: "JourneyView",
 * "BookingView" or the id of the parking spot.
 */
abstract class BaseActivityBannerItemViewModel(
    val uid: String,
    isSelected: Flow<Boolean>,
    val onSelected: (BaseActivityBannerItemViewModel) -> Unit,
) : BaseViewModel(), KoinComponent {

    val isSelected: FlowInitializedObservable<Boolean> = isSelected.toInitializedObservable(false, coroutineScope)

    abstract val titleLabelText: FlowInitializedObservable<String>
}
