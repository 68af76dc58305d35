package com.calsavan.sugarwod.dataaccess

/**
 * Implemented by fetchers whose caches DataProvider.invalidateCaches clears.
 */
interface CachingFetcherInterface {

    /**
     * Invalidate the cache.
     */
    fun invalidateCache()
}
