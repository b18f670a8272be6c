package bike.x.shared.models

import bike.x.shared.viewModels.journey.JourneyTabViewModel

/**
 * The journey tabs stacked in one column of the tab bar.
 */
data class TabColumn(val tabs: List<JourneyTabViewModel>)
