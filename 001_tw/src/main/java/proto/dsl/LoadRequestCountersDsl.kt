/*
 * Edits the two load-request counters of a SessionCounters builder through read-write Int
 * properties, then produces SessionCounters with build. Both getters and setters go straight to
 * the builder, so the wrapper holds no copy of the counts.
 */
package proto.dsl

import kotlin.PublishedApi

class LoadRequestCountersDsl private constructor(
    private val builder: SessionCounters.SessionCountersBuilder,
) {
    /**
     * provide loadRequests: kotlin.Int
     */
    var loadRequests: Int
        /**
         * Because the getter reads the builder, compound updates work. For example, if the builder
         * holds 4, loadRequests += 1 reads 4 and then sets 5.
         */
        @JvmName("getLoadRequests")
        get() = builder.getLoadRequests()
        @JvmName("setLoadRequests")
        set(value) {
            builder.setLoadRequests(value)
        }

    /**
     * provide loadRequestsAdm: kotlin.Int
     */
    var loadRequestsAdm: Int
        /**
         * loadRequestsAdm is tracked separately; changing loadRequests leaves it as it was.
         */
        @JvmName("getLoadRequestsAdm")
        get() = builder.getLoadRequestsAdm()
        @JvmName("setLoadRequestsAdm")
        set(value) {
            builder.setLoadRequestsAdm(value)
        }

    @PublishedApi
    internal fun build(): SessionCounters {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: SessionCounters.SessionCountersBuilder): LoadRequestCountersDsl {
            return LoadRequestCountersDsl(builder)
        }
    }
}
