/*
 * Holds the SDK version constants and the current API mode and build type, which start from the
 * strings "real" and "deployGradle" read through the lenient parseOf helpers. configurate replaces
 * both values from a BuildConfigWrapper and then passes the new API mode to
 * NngHmacUtil.initHmacKey.
 */
package com.navercorp.nng.android.sdk

import app.net.NngHmacUtil
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

object NNGConfig {

	val versionCode: Int = 1
	val versionName: String = "1.1.6"

	var apiMode: ApiMode = ApiMode.parseOf("real")
	/**
	 * "deployGradle" matches no BuildType name, so this resolves to the RELEASE fallback.
	 */
	var buildType: BuildType = BuildType.parseOf("deployGradle")


	enum class ApiMode {
		REAL, RC, STAGE, DEV;

		companion object {

			/**
			 * Names are matched without regard to case. An unknown string such as "prod" returns
			 * REAL instead of throwing the way valueOf would.
			 */
			fun parseOf(apiModeStr: String): ApiMode {
				for (apiMode in values()) {
					if (apiMode.name.toLowerCase() == apiModeStr.toLowerCase()) {
						return apiMode
					}
				}
				return REAL
			}
		}
	}


	enum class BuildType {
		RELEASE, RC, STAGE, DEBUG;

		companion object {

			fun parseOf(buildTypeStr: String): BuildType {
				for (buildType in values()) {
					if (buildType.name.toLowerCase() == buildTypeStr.toLowerCase()) {
						return buildType
					}
				}
				return RELEASE
			}
		}
	}


	/**
	 * Both methods have defaults, so an empty implementation configures REAL and RELEASE.
	 */
	interface BuildConfigWrapper {

		fun getApiMode(): ApiMode {
			return ApiMode.REAL
		}

		fun getBuildType(): BuildType {
			return BuildType.RELEASE
		}
	}


	@Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
	fun configurate(buildConfigWrapper: BuildConfigWrapper) {
		// apiMode is assigned first so that initHmacKey receives the new mode, not the previous
		// one.
		apiMode = buildConfigWrapper.getApiMode()
		buildType = buildConfigWrapper.getBuildType()

		NngHmacUtil.instance.initHmacKey(apiMode)
	}
}
