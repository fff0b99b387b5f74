/*
 * Sets the idfa and idfv flags of an Identifiers builder and builds the message with build. Unlike
 * most wrappers here, both properties are readable: their getters query the builder, so a caller
 * can read back the current value before building.
 */
package proto.dsl

import kotlin.PublishedApi

class IdentifiersDsl private constructor(
    private val builder: Identifiers.IdentifiersBuilder,
) {
    /**
     * provide idfa: kotlin.Boolean
     */
    var idfa: Boolean
        /**
         * The getter reads builder.getIdfa(), so it reports the last assignment or, if none was
         * made, the builder's starting value.
         */
        @JvmName("getIdfa")
        get() = builder.getIdfa()
        @JvmName("setIdfa")
        set(value) {
            builder.setIdfa(value)
        }

    /**
     * provide idfv: kotlin.Boolean
     */
    var idfv: Boolean
        @JvmName("getIdfv")
        get() = builder.getIdfv()
        @JvmName("setIdfv")
        set(value) {
            builder.setIdfv(value)
        }

    /**
     * build forwards to builder.build() and adds no state of its own.
     */
    @PublishedApi
    internal fun build(): Identifiers {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: Identifiers.IdentifiersBuilder): IdentifiersDsl {
            return IdentifiersDsl(builder)
        }
    }
}
