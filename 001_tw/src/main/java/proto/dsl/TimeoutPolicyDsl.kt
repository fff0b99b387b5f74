/*
 * Sets the connect, read and write timeouts of a TimeoutPolicy through write-only Int properties
 * forwarded to TimeoutPolicy.TimeoutPolicyBuilder. build returns the builder's result, which
 * NetworkPolicyDsl.timeoutPolicy accepts.
 */
package proto.dsl

import kotlin.PublishedApi

class TimeoutPolicyDsl private constructor(
    private val builder: TimeoutPolicy.TimeoutPolicyBuilder,
) {
    /**
     * provide connectTimeoutMs: kotlin.Int
     */
    var connectTimeoutMs: Int
        get() = error("Property connectTimeoutMs does not have a getter")
        /**
         * Each timeout goes to the builder as given, with no conversion or bounds check. An
         * assignment of 0, for example, is forwarded as 0.
         */
        @JvmName("setConnectTimeoutMs")
        set(value) {
            builder.setConnectTimeoutMs(value)
        }

    /**
     * provide readTimeoutMs: kotlin.Int
     */
    var readTimeoutMs: Int
        get() = error("Property readTimeoutMs does not have a getter")
        @JvmName("setReadTimeoutMs")
        set(value) {
            builder.setReadTimeoutMs(value)
        }

    /**
     * provide writeTimeoutMs: kotlin.Int
     */
    var writeTimeoutMs: Int
        get() = error("Property writeTimeoutMs does not have a getter")
        @JvmName("setWriteTimeoutMs")
        set(value) {
            builder.setWriteTimeoutMs(value)
        }

    /**
     * Timeouts not assigned before this call keep whatever values the builder already had.
     */
    @PublishedApi
    internal fun build(): TimeoutPolicy {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: TimeoutPolicy.TimeoutPolicyBuilder): TimeoutPolicyDsl {
            return TimeoutPolicyDsl(builder)
        }
    }
}
