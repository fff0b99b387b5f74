/*
 * Nests the DynamicDeviceInfo builder wrapper inside the singleton DynamicDeviceInfoDsls, so
 * callers refer to it as DynamicDeviceInfoDsls.DynamicDeviceInfoDsl. The wrapper has fifteen
 * write-only properties, each passing its value to a DynamicDeviceInfoBuilder, and build returns
 * the builder's result. The android property expects an AndroidInfo already built by
 * DeviceStateDsl. The finished DynamicDeviceInfo is the type AdRequestDsl.dynamicDeviceInfo
 * accepts, so data flows from device state into this message and then into the request. Reading
 * any property throws from error.
 */
package proto.dsl

import kotlin.PublishedApi

/**
 * The object holds no state and serves only as a namespace for the nested class.
 */
public object DynamicDeviceInfoDsls {
    /**
     * Private constructor: instances come only from the nested companion's create, one per
     * supplied builder.
     */
    class DynamicDeviceInfoDsl private constructor(
        private val builder: DynamicDeviceInfo.DynamicDeviceInfoBuilder,
    ) {
        /**
         * provide android: proto.dsl.DynamicDeviceInfo.AndroidInfo
         */
        var android: DynamicDeviceInfo.AndroidInfo
            get() = error("Property android does not have a getter")
            /**
             * android takes a finished AndroidInfo message, so the nested message must be built
             * before it is assigned here.
             */
            @JvmName("setAndroid")
            set(value) {
                builder.setAndroid(value)
            }

        /**
         * provide appActive: kotlin.Boolean
         */
        var appActive: Boolean
            get() = error("Property appActive does not have a getter")
            @JvmName("setAppActive")
            set(value) {
                builder.setAppActive(value)
            }

        /**
         * provide batteryLevel: kotlin.Double
         */
        var batteryLevel: Double
            get() = error("Property batteryLevel does not have a getter")
            /**
             * batteryLevel (Double) and batteryStatus (Int) are forwarded with no range checking
             * or mapping.
             */
            @JvmName("setBatteryLevel")
            set(value) {
                builder.setBatteryLevel(value)
            }

        /**
         * provide batteryStatus: kotlin.Int
         */
        var batteryStatus: Int
            get() = error("Property batteryStatus does not have a getter")
            @JvmName("setBatteryStatus")
            set(value) {
                builder.setBatteryStatus(value)
            }

        /**
         * provide connectionType: proto.dsl.ConnectionType
         */
        var connectionType: ConnectionType
            get() = error("Property connectionType does not have a getter")
            @JvmName("setConnectionType")
            set(value) {
                // connectionType takes the ConnectionType type and passes it to the builder
                // unchanged.
                builder.setConnectionType(value)
            }

        /**
         * provide freeDiskSpace: kotlin.Long
         */
        var freeDiskSpace: Long
            get() = error("Property freeDiskSpace does not have a getter")
            /**
             * freeDiskSpace and freeRamMemory are Long, so byte counts above the Int range pass
             * through without truncation.
             */
            @JvmName("setFreeDiskSpace")
            set(value) {
                builder.setFreeDiskSpace(value)
            }

        /**
         * provide freeRamMemory: kotlin.Long
         */
        var freeRamMemory: Long
            get() = error("Property freeRamMemory does not have a getter")
            @JvmName("setFreeRamMemory")
            set(value) {
                builder.setFreeRamMemory(value)
            }

        /**
         * provide language: kotlin.String
         */
        var language: String
            get() = error("Property language does not have a getter")
            @JvmName("setLanguage")
            set(value) {
                builder.setLanguage(value)
            }

        /**
         * provide limitedOpenAdTracking: kotlin.Boolean
         */
        var limitedOpenAdTracking: Boolean
            get() = error("Property limitedOpenAdTracking does not have a getter")
            /**
             * limitedOpenAdTracking and limitedTracking are separate builder fields; setting one
             * does not affect the other.
             */
            @JvmName("setLimitedOpenAdTracking")
            set(value) {
                builder.setLimitedOpenAdTracking(value)
            }

        /**
         * provide limitedTracking: kotlin.Boolean
         */
        var limitedTracking: Boolean
            get() = error("Property limitedTracking does not have a getter")
            @JvmName("setLimitedTracking")
            set(value) {
                builder.setLimitedTracking(value)
            }

        /**
         * provide networkOperator: kotlin.String
         */
        var networkOperator: String
            get() = error("Property networkOperator does not have a getter")
            @JvmName("setNetworkOperator")
            set(value) {
                // networkOperator and networkOperatorName are independent strings, and neither is
                // derived from the other here.
                builder.setNetworkOperator(value)
            }

        /**
         * provide networkOperatorName: kotlin.String
         */
        var networkOperatorName: String
            get() = error("Property networkOperatorName does not have a getter")
            @JvmName("setNetworkOperatorName")
            set(value) {
                builder.setNetworkOperatorName(value)
            }

        /**
         * provide timeZone: kotlin.String
         */
        var timeZone: String
            get() = error("Property timeZone does not have a getter")
            @JvmName("setTimeZone")
            set(value) {
                // timeZone and timeZoneOffset are set independently, and nothing here keeps the
                // name and the offset consistent.
                builder.setTimeZone(value)
            }

        /**
         * provide timeZoneOffset: kotlin.Long
         */
        var timeZoneOffset: Long
            get() = error("Property timeZoneOffset does not have a getter")
            @JvmName("setTimeZoneOffset")
            set(value) {
                builder.setTimeZoneOffset(value)
            }

        /**
         * provide wiredHeadset: kotlin.Boolean
         */
        var wiredHeadset: Boolean
            get() = error("Property wiredHeadset does not have a getter")
            @JvmName("setWiredHeadset")
            set(value) {
                builder.setWiredHeadset(value)
            }

        /**
         * Returns builder.build() for whatever fields have been assigned; unassigned ones keep the
         * builder's values.
         */
        @PublishedApi
        internal fun build(): DynamicDeviceInfo {
            return builder.build()
        }

        /**
         * The companion is nested inside the nested class, so the factory is reached as
         * DynamicDeviceInfoDsls.DynamicDeviceInfoDsl.create.
         */
        public companion object {
            @PublishedApi
            internal fun create(builder: DynamicDeviceInfo.DynamicDeviceInfoBuilder): DynamicDeviceInfoDsl {
                return DynamicDeviceInfoDsl(builder)
            }
        }
    }
}
