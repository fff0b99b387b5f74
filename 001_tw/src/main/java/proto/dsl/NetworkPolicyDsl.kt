/*
 * Combines a RetryPolicy and a TimeoutPolicy into a NetworkPolicy via
 * NetworkPolicy.NetworkPolicyBuilder. RetryPolicyDsl and TimeoutPolicyDsl in this package build
 * those two inputs, and ConfigDsl accepts the result for any of its four policy fields. build
 * returns builder.build().
 */
package proto.dsl

import kotlin.PublishedApi

class NetworkPolicyDsl private constructor(
    private val builder: NetworkPolicy.NetworkPolicyBuilder,
) {
    /**
     * provide retryPolicy: proto.dsl.RetryPolicy
     */
    var retryPolicy: RetryPolicy
        get() = error("Property retryPolicy does not have a getter")
        /**
         * Both properties are write-only: reading retryPolicy or timeoutPolicy throws
         * IllegalStateException from error.
         */
        @JvmName("setRetryPolicy")
        set(value) {
            builder.setRetryPolicy(value)
        }

    /**
     * provide timeoutPolicy: proto.dsl.TimeoutPolicy
     */
    var timeoutPolicy: TimeoutPolicy
        get() = error("Property timeoutPolicy does not have a getter")
        @JvmName("setTimeoutPolicy")
        set(value) {
            builder.setTimeoutPolicy(value)
        }

    @PublishedApi
    internal fun build(): NetworkPolicy {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: NetworkPolicy.NetworkPolicyBuilder): NetworkPolicyDsl {
            return NetworkPolicyDsl(builder)
        }
    }
}
