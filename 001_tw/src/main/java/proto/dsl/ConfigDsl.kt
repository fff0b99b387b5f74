/*
 * Builds a Config from a DiagnosticEvents section and four NetworkPolicy values, forwarding each
 * assignment to Config.ConfigBuilder; build returns builder.build(). NetworkPolicyDsl produces
 * NetworkPolicy and BatchingDsl produces DiagnosticEvents, so a full config is assembled bottom-up
 * from those results. All five properties throw on read.
 */
package proto.dsl

import kotlin.PublishedApi

class ConfigDsl private constructor(
    private val builder: Config.ConfigBuilder,
) {
    /**
     * provide adPolicy: proto.dsl.NetworkPolicy
     */
    var adPolicy: NetworkPolicy
        get() = error("Property adPolicy does not have a getter")
        /**
         * The four policy properties share the NetworkPolicy type but call separate builder
         * setters. Assigning one object to two of them sets both fields from that same value.
         */
        @JvmName("setAdPolicy")
        set(value) {
            builder.setAdPolicy(value)
        }

    /**
     * provide diagnosticEvents: proto.dsl.DiagnosticEvents
     */
    var diagnosticEvents: DiagnosticEvents
        get() = error("Property diagnosticEvents does not have a getter")
        @JvmName("setDiagnosticEvents")
        set(value) {
            builder.setDiagnosticEvents(value)
        }

    /**
     * provide initPolicy: proto.dsl.NetworkPolicy
     */
    var initPolicy: NetworkPolicy
        get() = error("Property initPolicy does not have a getter")
        @JvmName("setInitPolicy")
        set(value) {
            builder.setInitPolicy(value)
        }

    /**
     * provide operativeEventPolicy: proto.dsl.NetworkPolicy
     */
    var operativeEventPolicy: NetworkPolicy
        get() = error("Property operativeEventPolicy does not have a getter")
        @JvmName("setOperativeEventPolicy")
        set(value) {
            builder.setOperativeEventPolicy(value)
        }

    /**
     * provide otherPolicy: proto.dsl.NetworkPolicy
     */
    var otherPolicy: NetworkPolicy
        get() = error("Property otherPolicy does not have a getter")
        @JvmName("setOtherPolicy")
        set(value) {
            builder.setOtherPolicy(value)
        }

    /**
     * Only the fields assigned before this call are set by the DSL. Anything left unassigned is
     * whatever the builder already held.
     */
    @PublishedApi
    internal fun build(): Config {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: Config.ConfigBuilder): ConfigDsl {
            return ConfigDsl(builder)
        }
    }
}
