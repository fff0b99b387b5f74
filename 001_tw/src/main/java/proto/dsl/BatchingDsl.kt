/*
 * Fills in a DiagnosticEvents message through four write-only properties, each passing its value
 * to a DiagnosticEvents.DiagnosticEventsBuilder, and build returns builder.build(). Reading any
 * property throws from error. The resulting DiagnosticEvents is the type
 * ConfigDsl.diagnosticEvents accepts.
 */
package proto.dsl

import kotlin.PublishedApi

class BatchingDsl private constructor(
    private val builder: DiagnosticEvents.DiagnosticEventsBuilder,
) {
    /**
     * provide enabled: kotlin.Boolean
     */
    var enabled: Boolean
        get() = error("Property enabled does not have a getter")
        @JvmName("setEnabled")
        set(value) {
            builder.setEnabled(value)
        }

    /**
     * provide maxBatchIntervalMs: kotlin.Int
     */
    var maxBatchIntervalMs: Int
        get() = error("Property maxBatchIntervalMs does not have a getter")
        /**
         * maxBatchIntervalMs and maxBatchSize are forwarded exactly as given. No range check
         * happens here, so zero or negative values reach the builder unchanged.
         */
        @JvmName("setMaxBatchIntervalMs")
        set(value) {
            builder.setMaxBatchIntervalMs(value)
        }

    /**
     * provide maxBatchSize: kotlin.Int
     */
    var maxBatchSize: Int
        get() = error("Property maxBatchSize does not have a getter")
        @JvmName("setMaxBatchSize")
        set(value) {
            builder.setMaxBatchSize(value)
        }

    /**
     * provide ttmEnabled: kotlin.Boolean
     */
    var ttmEnabled: Boolean
        get() = error("Property ttmEnabled does not have a getter")
        @JvmName("setTtmEnabled")
        set(value) {
            builder.setTtmEnabled(value)
        }

    /**
     * build can be called repeatedly; each call delegates to the same builder, so a later call
     * includes any assignments made in between.
     */
    @PublishedApi
    internal fun build(): DiagnosticEvents {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: DiagnosticEvents.DiagnosticEventsBuilder): BatchingDsl {
            return BatchingDsl(builder)
        }
    }
}
