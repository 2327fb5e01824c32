package buildinfo

import android.content.Context
import channel.ChannelUtils
import java.util.Properties

/**
 * What the build says about itself: the properties packed into the app as a raw resource
 * (build_prop), one "section.key=value" line each, and the channel packaging wrote into the APK.
 * The build type decides the release, beta and internal checks.
 */
class BuildInfo private constructor(private val context: Context) {

    enum class Section(val sectionName: String) {
        BUILD("build")
    }

    enum class Key(val keyName: String) {
        BUILD_TYPE("build_type"),
        REVISION("revision"),
        GIT_HASH("git_hash"),
        COPYRIGHT_YEAR("copyright_year"),
        CHANNEL("channel"),
        PLATFORM("platform"),
        STORE("store"),
        REFERRAL_CODE("referral_code"),
        VARIANT("variant"),
        PARTNER("partner")
    }

    @Volatile
    private var properties = Properties()

    /** Reads the build properties again from the resource, then the overrides init was given. */
    @Synchronized
    fun load() {
        val loaded = Properties()
        if (buildPropResource != 0) {
            try {
                context.resources.openRawResource(buildPropResource).use { loaded.load(it) }
            } catch (e: Exception) {
                // no build properties packed: every value is absent
            }
        }
        overrides?.let { loaded.putAll(it) }
        properties = loaded
    }

    fun getSectionValue(section: Section, key: Key): String? =
        properties.getProperty(section.sectionName + "." + key.keyName)

    fun getValue(section: Section, key: Key): String? = getSectionValue(section, key)

    fun getValue(key: Key): String? = getSectionValue(Section.BUILD, key)

    fun get(key: Key): String? = getValue(key)

    fun getProperty(key: Key): String? = getValue(key)

    /** A property under its full name, as written in build_prop. */
    fun getProperty(name: String): String? = properties.getProperty(name)

    /** The APK's channel, or the one the build properties name. */
    fun getChannel(): String? = ChannelUtils.getChannel(context, getValue(Key.CHANNEL))

    fun getPlatform(): String? = getValue(Key.PLATFORM)

    fun getStore(): String? = getValue(Key.STORE)

    fun getReferralCode(): String? = getValue(Key.REFERRAL_CODE)

    private fun isBuildType(type: String): Boolean = type.equals(getValue(Key.BUILD_TYPE), ignoreCase = true)

    fun isReleaseBuild(): Boolean = isBuildType(TYPE_RELEASE)

    fun isPublicBeta(): Boolean = isBuildType(TYPE_BETA)

    fun isBetaBuild(): Boolean = isPublicBeta()

    fun isBeta(): Boolean = isPublicBeta()

    fun isQaBuild(): Boolean = isBuildType(TYPE_QA)

    fun isDevBuild(): Boolean = isBuildType(TYPE_DEV)

    /** Builds made for the team: development, QA and automation. */
    fun isInternal(): Boolean = isDevBuild() || isQaBuild() || isBuildType(TYPE_AUTOMATION)

    fun isBusinessBuildVariant(): Boolean = "business".equals(getValue(Key.VARIANT), ignoreCase = true)

    fun isPartnerBuild(): Boolean = !getValue(Key.PARTNER).isNullOrEmpty()

    companion object {
        private const val TYPE_RELEASE = "release"
        private const val TYPE_BETA = "beta"
        private const val TYPE_QA = "qa"
        private const val TYPE_DEV = "dev"
        private const val TYPE_AUTOMATION = "automation"

        @Volatile
        private var buildPropResource = 0

        @Volatile
        private var overrides: Properties? = null

        @Volatile
        private var instance: BuildInfo? = null

        /** Names the raw resource holding the build properties; the next load reads it. */
        @JvmStatic
        fun loadBuildProperties(resId: Int) {
            buildPropResource = resId
            instance?.load()
        }

        /** Loads the build properties now, with [extra] properties over them (null: none). */
        @JvmStatic
        fun init(context: Context, extra: Properties?) {
            overrides = extra
            getInstance(context).load()
        }

        @JvmStatic
        fun getInstance(context: Context): BuildInfo {
            instance?.let { return it }
            synchronized(this) {
                return instance ?: BuildInfo(context.applicationContext ?: context).also {
                    it.load()
                    instance = it
                }
            }
        }

        @JvmStatic
        fun from(context: Context): BuildInfo = getInstance(context)
    }
}
