/*
 * Sets the retry fields of a RetryPolicy through four write-only properties forwarded to
 * RetryPolicy.RetryPolicyBuilder, and build returns the builder's message. The built RetryPolicy
 * is what NetworkPolicyDsl.retryPolicy accepts.
 */
package proto.dsl

import kotlin.PublishedApi

class RetryPolicyDsl private constructor(
    private val builder: RetryPolicy.RetryPolicyBuilder,
) {
    /**
     * provide maxDuration: kotlin.Int
     */
    var maxDuration: Int
        get() = error("Property maxDuration does not have a getter")
        /**
         * maxDuration and retryWaitBase are Ints forwarded without range checks, so zero or
         * negative values reach the builder unchanged.
         */
        @JvmName("setMaxDuration")
        set(value) {
            builder.setMaxDuration(value)
        }

    /**
     * provide retryJitterPct: kotlin.Float
     */
    var retryJitterPct: Float
        get() = error("Property retryJitterPct does not have a getter")
        /**
         * retryJitterPct is a Float passed through unchanged; it is not clamped or rescaled here.
         */
        @JvmName("setRetryJitterPct")
        set(value) {
            builder.setRetryJitterPct(value)
        }

    /**
     * provide retryWaitBase: kotlin.Int
     */
    var retryWaitBase: Int
        get() = error("Property retryWaitBase does not have a getter")
        @JvmName("setRetryWaitBase")
        set(value) {
            builder.setRetryWaitBase(value)
        }

    /**
     * provide shouldStoreLocally: kotlin.Boolean
     */
    var shouldStoreLocally: Boolean
        get() = error("Property shouldStoreLocally does not have a getter")
        /**
         * shouldStoreLocally is a plain flag copied onto the builder.
         */
        @JvmName("setShouldStoreLocally")
        set(value) {
            builder.setShouldStoreLocally(value)
        }

    @PublishedApi
    internal fun build(): RetryPolicy {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: RetryPolicy.RetryPolicyBuilder): RetryPolicyDsl {
            return RetryPolicyDsl(builder)
        }
    }
}
