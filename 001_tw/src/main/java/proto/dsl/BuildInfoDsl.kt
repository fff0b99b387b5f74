/*
 * Populates a StaticDeviceInfoHolder.StaticDeviceInfo through sixteen write-only properties. Each
 * one hands its value straight to a StaticDeviceInfoBuilder, with no conversion or checking. The
 * wrapper is obtained from create, configured by assignment in any order, and finished with build,
 * which returns the builder's result. Fields never assigned are left as the builder holds them.
 * Reading any property throws IllegalStateException from error, so a caller that needs a value
 * later must keep its own copy.
 */
package proto.dsl

import kotlin.PublishedApi

/**
 * create accepts any builder. Two wrappers created over the same builder would therefore write
 * into the same message.
 */
class BuildInfoDsl private constructor(
    private val builder: StaticDeviceInfoHolder.StaticDeviceInfo.StaticDeviceInfoBuilder,
) {
    /**
     * provide androidFingerprint: kotlin.String
     */
    var androidFingerprint: String
        get() = error("Property androidFingerprint does not have a getter")
        @JvmName("setAndroidFingerprint")
        set(value) {
            builder.setAndroidFingerprint(value)
        }

    /**
     * provide apiLevel: kotlin.Int
     */
    var apiLevel: Int
        get() = error("Property apiLevel does not have a getter")
        /**
         * apiLevel is a plain Int handed over as is; nothing here ties it to the running platform.
         */
        @JvmName("setApiLevel")
        set(value) {
            builder.setApiLevel(value)
        }

    /**
     * provide apkDeveloperSigningCertificateHash: kotlin.String
     */
    var apkDeveloperSigningCertificateHash: String
        get() = error("Property apkDeveloperSigningCertificateHash does not have a getter")
        @JvmName("setApkDeveloperSigningCertificateHash")
        set(value) {
            builder.setApkDeveloperSigningCertificateHash(value)
        }

    /**
     * provide appInstaller: kotlin.String
     */
    var appInstaller: String
        get() = error("Property appInstaller does not have a getter")
        /**
         * appInstaller is forwarded as given, with no lookup or normalisation in this class.
         */
        @JvmName("setAppInstaller")
        set(value) {
            builder.setAppInstaller(value)
        }

    /**
     * provide buildBoard: kotlin.String
     */
    var buildBoard: String
        get() = error("Property buildBoard does not have a getter")
        @JvmName("setBuildBoard")
        set(value) {
            builder.setBuildBoard(value)
        }

    /**
     * provide buildBootloader: kotlin.String
     */
    var buildBootloader: String
        get() = error("Property buildBootloader does not have a getter")
        @JvmName("setBuildBootloader")
        set(value) {
            builder.setBuildBootloader(value)
        }

    /**
     * provide buildBrand: kotlin.String
     */
    var buildBrand: String
        get() = error("Property buildBrand does not have a getter")
        @JvmName("setBuildBrand")
        set(value) {
            builder.setBuildBrand(value)
        }

    /**
     * provide buildDevice: kotlin.String
     */
    var buildDevice: String
        get() = error("Property buildDevice does not have a getter")
        @JvmName("setBuildDevice")
        set(value) {
            builder.setBuildDevice(value)
        }

    /**
     * provide buildDisplay: kotlin.String
     */
    var buildDisplay: String
        get() = error("Property buildDisplay does not have a getter")
        @JvmName("setBuildDisplay")
        set(value) {
            builder.setBuildDisplay(value)
        }

    /**
     * provide buildFingerprint: kotlin.String
     */
    var buildFingerprint: String
        get() = error("Property buildFingerprint does not have a getter")
        /**
         * buildFingerprint and androidFingerprint go to separate builder setters, so setting one
         * leaves the other untouched.
         */
        @JvmName("setBuildFingerprint")
        set(value) {
            builder.setBuildFingerprint(value)
        }

    /**
     * provide buildHardware: kotlin.String
     */
    var buildHardware: String
        get() = error("Property buildHardware does not have a getter")
        @JvmName("setBuildHardware")
        set(value) {
            builder.setBuildHardware(value)
        }

    /**
     * provide buildHost: kotlin.String
     */
    var buildHost: String
        get() = error("Property buildHost does not have a getter")
        @JvmName("setBuildHost")
        set(value) {
            builder.setBuildHost(value)
        }

    /**
     * provide buildId: kotlin.String
     */
    var buildId: String
        get() = error("Property buildId does not have a getter")
        @JvmName("setBuildId")
        set(value) {
            builder.setBuildId(value)
        }

    /**
     * provide buildProduct: kotlin.String
     */
    var buildProduct: String
        get() = error("Property buildProduct does not have a getter")
        @JvmName("setBuildProduct")
        set(value) {
            builder.setBuildProduct(value)
        }

    /**
     * provide extensionVersion: kotlin.Int
     */
    var extensionVersion: Int
        get() = error("Property extensionVersion does not have a getter")
        /**
         * extensionVersion and versionCode are independent Int fields, and neither is validated
         * before reaching the builder.
         */
        @JvmName("setExtensionVersion")
        set(value) {
            builder.setExtensionVersion(value)
        }

    /**
     * provide versionCode: kotlin.Int
     */
    var versionCode: Int
        get() = error("Property versionCode does not have a getter")
        @JvmName("setVersionCode")
        set(value) {
            builder.setVersionCode(value)
        }

    /**
     * Returns what builder.build() produces, typed as the nested StaticDeviceInfo rather than the
     * holder.
     */
    @PublishedApi
    internal fun build(): StaticDeviceInfoHolder.StaticDeviceInfo {
        return builder.build()
    }

    /**
     * The companion's create is the only public-API route to an instance, because the constructor
     * is private.
     */
    public companion object {
        @PublishedApi
        internal fun create(builder: StaticDeviceInfoHolder.StaticDeviceInfo.StaticDeviceInfoBuilder): BuildInfoDsl {
            return BuildInfoDsl(builder)
        }
    }
}
