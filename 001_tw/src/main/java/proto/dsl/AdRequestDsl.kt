/*
 * Assembles an AdRequest by forwarding each assigned property directly to a private
 * AdRequest.AdRequestBuilder. A caller gets the wrapper from create, assigns any subset of the
 * seven properties in any order, then calls build, which returns builder.build(). The wrapper
 * keeps no state of its own besides the builder, so values set after build still reach the builder
 * and appear in a later build. Every property here is write-only: reading one calls error and
 * throws IllegalStateException.
 */
package proto.dsl

import com.google.protobuf.ByteString
import kotlin.PublishedApi

/**
 * The constructor is private, so create is the only way in, and each wrapper stays bound to the
 * one builder it was given.
 */
class AdRequestDsl private constructor(
    private val builder: AdRequest.AdRequestBuilder,
) {
    /**
     * provide campaignState: proto.dsl.CampaignState
     */
    var campaignState: CampaignState
        get() = error("Property campaignState does not have a getter")
        @JvmName("setCampaignState")
        set(value) {
            builder.setCampaignState(value)
        }

    /**
     * provide dynamicDeviceInfo: proto.dsl.DynamicDeviceInfo
     */
    var dynamicDeviceInfo: DynamicDeviceInfo
        get() = error("Property dynamicDeviceInfo does not have a getter")
        @JvmName("setDynamicDeviceInfo")
        set(value) {
            builder.setDynamicDeviceInfo(value)
        }

    /**
     * provide impressionOpportunityId: com.google.protobuf.ByteString
     */
    var impressionOpportunityId: ByteString
        get() = error("Property impressionOpportunityId does not have a getter")
        @JvmName("setImpressionOpportunityId")
        set(value) {
            builder.setImpressionOpportunityId(value)
        }

    /**
     * provide placementId: kotlin.String
     */
    var placementId: String
        get() = error("Property placementId does not have a getter")
        @JvmName("setPlacementId")
        set(value) {
            builder.setPlacementId(value)
        }

    /**
     * provide requestImpressionConfiguration: kotlin.Boolean
     */
    var requestImpressionConfiguration: Boolean
        get() = error("Property requestImpressionConfiguration does not have a getter")
        @JvmName("setRequestImpressionConfiguration")
        set(value) {
            builder.setRequestImpressionConfiguration(value)
        }

    /**
     * provide sessionCounters: proto.dsl.SessionCounters
     */
    var sessionCounters: SessionCounters
        get() = error("Property sessionCounters does not have a getter")
        @JvmName("setSessionCounters")
        set(value) {
            // sessionCounters takes a finished SessionCounters message, such as the one
            // LoadRequestCountersDsl builds, so that message must be built before it is assigned
            // here.
            builder.setSessionCounters(value)
        }

    /**
     * provide staticDeviceInfo: proto.dsl.StaticDeviceInfoHolder
     */
    var staticDeviceInfo: StaticDeviceInfoHolder
        get() = error("Property staticDeviceInfo does not have a getter")
        @JvmName("setStaticDeviceInfo")
        set(value) {
            builder.setStaticDeviceInfo(value)
        }

    @PublishedApi
    internal fun build(): AdRequest {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: AdRequest.AdRequestBuilder): AdRequestDsl {
            return AdRequestDsl(builder)
        }
    }
}
