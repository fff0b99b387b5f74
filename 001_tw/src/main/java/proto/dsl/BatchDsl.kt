/*
 * Exposes a Batch builder's repeated batch field as a DslList and lets callers append BatchItem
 * values inside the DSL scope. build returns builder.build().
 */
package proto.dsl

import kotlin.PublishedApi

class BatchDsl private constructor(
    private val builder: Batch.BatchBuilder,
) {
    /**
     * add the values to batch
     */
    @JvmName("addAllBatch")
    fun DslCollections.DslList<BatchItem>.addAllBatch(values: Iterable<BatchItem>) {
        builder.addAllBatch(values)
    }

    /**
     * extend the DSL to manipulate the list.
     */
    val batch: DslCollections.DslList<BatchItem>
        get() = DslCollections.DslList(builder.getBatchList())

    @PublishedApi
    internal fun build(): Batch {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: Batch.BatchBuilder): BatchDsl {
            return BatchDsl(builder)
        }
    }
}
