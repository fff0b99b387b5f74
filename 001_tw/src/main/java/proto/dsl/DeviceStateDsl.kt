/*
 * Sets the fields of a DynamicDeviceInfo.AndroidInfo by forwarding each assignment to an
 * AndroidInfoBuilder, and build returns that builder's result. The built AndroidInfo has the type
 * DynamicDeviceInfoDsl.android accepts, so device state is built here first and then assigned
 * there. All ten properties are write-only and throw IllegalStateException on read.
 */
package proto.dsl

import kotlin.PublishedApi

class DeviceStateDsl private constructor(
    private val builder: DynamicDeviceInfo.AndroidInfo.AndroidInfoBuilder,
) {
    /**
     * provide adbEnabled: kotlin.Boolean
     */
    var adbEnabled: Boolean
        get() = error("Property adbEnabled does not have a getter")
        @JvmName("setAdbEnabled")
        set(value) {
            // adbEnabled and usbConnected are independent flags; the DSL does not derive one from
            // the other.
            builder.setAdbEnabled(value)
        }

    /**
     * provide deviceElapsedRealtime: kotlin.Long
     */
    var deviceElapsedRealtime: Long
        get() = error("Property deviceElapsedRealtime does not have a getter")
        /**
         * deviceElapsedRealtime and deviceUpTime are both Long and go to separate setters. No unit
         * conversion happens, so each reaches the builder exactly as given.
         */
        @JvmName("setDeviceElapsedRealtime")
        set(value) {
            builder.setDeviceElapsedRealtime(value)
        }

    /**
     * provide deviceUpTime: kotlin.Long
     */
    var deviceUpTime: Long
        get() = error("Property deviceUpTime does not have a getter")
        @JvmName("setDeviceUpTime")
        set(value) {
            builder.setDeviceUpTime(value)
        }

    /**
     * provide maxVolume: kotlin.Double
     */
    var maxVolume: Double
        get() = error("Property maxVolume does not have a getter")
        /**
         * maxVolume and volume are independent Doubles. Nothing here checks that volume stays
         * within maxVolume.
         */
        @JvmName("setMaxVolume")
        set(value) {
            builder.setMaxVolume(value)
        }

    /**
     * provide networkConnected: kotlin.Boolean
     */
    var networkConnected: Boolean
        get() = error("Property networkConnected does not have a getter")
        /**
         * networkConnected and networkMetered are separate flags, and neither is inferred from
         * networkType.
         */
        @JvmName("setNetworkConnected")
        set(value) {
            builder.setNetworkConnected(value)
        }

    /**
     * provide networkMetered: kotlin.Boolean
     */
    var networkMetered: Boolean
        get() = error("Property networkMetered does not have a getter")
        @JvmName("setNetworkMetered")
        set(value) {
            builder.setNetworkMetered(value)
        }

    /**
     * provide networkType: kotlin.Int
     */
    var networkType: Int
        get() = error("Property networkType does not have a getter")
        /**
         * networkType and telephonyManagerNetworkType are raw Int codes forwarded unchanged, with
         * no mapping done here.
         */
        @JvmName("setNetworkType")
        set(value) {
            builder.setNetworkType(value)
        }

    /**
     * provide telephonyManagerNetworkType: kotlin.Int
     */
    var telephonyManagerNetworkType: Int
        get() = error("Property telephonyManagerNetworkType does not have a getter")
        @JvmName("setTelephonyManagerNetworkType")
        set(value) {
            builder.setTelephonyManagerNetworkType(value)
        }

    /**
     * provide usbConnected: kotlin.Boolean
     */
    var usbConnected: Boolean
        get() = error("Property usbConnected does not have a getter")
        @JvmName("setUsbConnected")
        set(value) {
            builder.setUsbConnected(value)
        }

    /**
     * provide volume: kotlin.Double
     */
    var volume: Double
        get() = error("Property volume does not have a getter")
        @JvmName("setVolume")
        set(value) {
            builder.setVolume(value)
        }

    /**
     * Each call delegates to the same builder, so repeated builds reflect every assignment made so
     * far.
     */
    @PublishedApi
    internal fun build(): DynamicDeviceInfo.AndroidInfo {
        return builder.build()
    }

    public companion object {
        @PublishedApi
        internal fun create(builder: DynamicDeviceInfo.AndroidInfo.AndroidInfoBuilder): DeviceStateDsl {
            return DeviceStateDsl(builder)
        }
    }
}
