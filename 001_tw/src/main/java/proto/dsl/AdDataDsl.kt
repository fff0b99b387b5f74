/*
 * Wraps an AdData.AdDataBuilder so an AdData message can be filled in by assignment. The wrapper
 * comes from create, adData passes its value straight to the builder, and build returns
 * builder.build(). Reading adData throws IllegalStateException from error, so the property is
 * write-only.
 */
package proto.dsl

import com.google.protobuf.ByteString
import kotlin.PublishedApi

class AdDataDsl private constructor(
    private val builder: AdData.AdDataBuilder,
) {
    /**
     * provide adData: com.google.protobuf.ByteString
     */
    var adData: ByteString
        get() = error("Property adData does not have a getter")
        @JvmName("setAdData")
        set(value) {
            builder.setAdData(value)
        }

    @PublishedApi
    internal fun build(): AdData {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: AdData.AdDataBuilder): AdDataDsl {
            return AdDataDsl(builder)
        }
    }
}
