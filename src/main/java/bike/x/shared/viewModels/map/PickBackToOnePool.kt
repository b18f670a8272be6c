package bike.x.shared.viewModels.map

import bike.x.shared.models.data.Pool

/**
 * Picks the back-to-one pool. Priority: [pool] -> [otherPool] -> [fallbackPool]
 */
internal fun pickBackToOnePool(pool: Pool?, otherPool: Pool?, fallbackPool: Pool?) =
    pool ?: otherPool ?: fallbackPool
