/*
 * Loads an ad configuration, first from local storage and then from a remote server, and answers
 * lookups against it. setup parses any stored JSON into config, then getConfig fetches a mapping
 * document; findUrlInMapping picks from it the config URL for the application ID, platform, SDK
 * version and country, and fetchConfig downloads, parses and saves that config under the same
 * storage key. The getters all read the shared config field at call time, so until a config has
 * parsed they return null, false, an empty list or a fixed fallback.
 */
package com.galrerel.sevenoneads.controllers

import com.galrerel.sevenoneads.model.AdEvent
import com.galrerel.sevenoneads.model.AdType
import com.galrerel.sevenoneads.model.ConfigMandatorModel
import com.galrerel.sevenoneads.model.ConfigModel
import com.galrerel.sevenoneads.model.CustomMapping
import com.galrerel.sevenoneads.model.FrequencyCapping
import com.galrerel.sevenoneads.model.InStreamDynamicParamsMapping
import com.galrerel.sevenoneads.model.NuggAdConfigModel
import com.galrerel.sevenoneads.utils.Connectivity
import com.galrerel.sevenoneads.utils.GlobalSettings
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.StorageInterface

import kotlin.reflect.jvm.jvmName

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class ConfigController(private val storage: StorageInterface)
{
	private val TAG = ConfigController::class.jvmName
	// A config counts as loaded as soon as one has been parsed
	internal var isConfigLoaded = false
		get() = config != null
    /**
     * Keeps the last mapping parsed in fetchMandateMapping, so its value carries over from one
     * fetch to the next.
     */
    private var mandateMapping: ConfigMandatorModel? = null
	internal var config: ConfigModel? = null

    internal fun setup(applicationId: String, onCompletion: (success: Boolean) -> Unit)
	{
		// An empty result means nothing was saved, and parsing is skipped.
		val config: String = storage.load("configfile", "")

		if (config.isNotEmpty())
		{
			try
			{
				// The local config string shadows the field, so the field must be written through
				// this; the nonstrict parser ignores JSON keys the model does not declare.
				this.config = Json.nonstrict.parse(ConfigModel.serializer(), config)
				Logger.info(TAG, "Successfully loaded config from storage")
				// The stored config is reported from a coroutine, and the remote fetch below still
				// runs, so onCompletion can be invoked a second time with the remote result.
				GlobalScope.launch {
					onCompletion(true)
				}
			}
			catch (ex: Exception)
			{
				// The field stays as it was, and the remote fetch alone decides the result.
				Logger.warning(TAG, "Failed to parse config model loaded from storage with error: ${ex.localizedMessage}")
			}
		}

		// A false result with a stored config already parsed still leaves every getter answering
		// from that stored config.
		getConfig(applicationId) { result ->
			if (!result && isConfigLoaded)
			{
				Logger.warning(TAG, "Failed to get config from remote server, but can use previously fetched config - Please report this to SOM", true)
			}

			onCompletion(result)
		}
	}

	private fun getConfig(applicationId: String, callback: (result: Boolean) -> Unit)
	{
		Logger.debug(TAG, "Trying to fetch new config from remote")
		val mandateMappingUrl: String = "https://ad.71i.de/global_js/AppConfig/AppSdk/mandate-mapping-duff.json"

		//Step 1. Fetch the config Mapping file from 71
        fetchMandateMapping(mandateMappingUrl) { mappingModel ->
            if (mappingModel == null) {
                // Without a mapping no config URL can be found, so no config request is made.
                callback(false)
                return@fetchMandateMapping
            }

			//Step 2. Fetch the config file from remote
            fetchConfig(applicationId, mappingModel) { result ->
                callback(result)
            }
		}
	}

	private fun fetchMandateMapping(mandateMappingUrl: String, callback: (value: ConfigMandatorModel?) -> Unit)
	{
    	Connectivity.sendHttpRequest(mandateMappingUrl) { result ->
        	try
			{
            	// On a parse failure the field keeps whatever it held before, and that older value
            	// is passed to the callback.
            	mandateMapping = if (result != null) Json.nonstrict.parse(ConfigMandatorModel.serializer(), result) else null
			}
			catch (ex: Exception)
			{
                Logger.error(TAG, "Failed to parse mandate mapping model from remote server - Please report this to SOM")
             }

            callback(mandateMapping)
		}
	}

	private fun fetchConfig(applicationId: String, mandateMapping: ConfigMandatorModel, callback: (success: Boolean) -> Unit)
	{
		// A null URL means no mapping entry matched, and the reason was already logged by
		// findUrlInMapping.
		val configUrl: String? = findUrlInMapping(mandateMapping, applicationId)

		if (configUrl != null)
		{
        	Connectivity.sendHttpRequest(configUrl) { result ->
            	if (result == null || result.isEmpty())
				{
                    Logger.error(TAG, "Config at url $configUrl is either empty or does not exist - Please report this to SOM")
                    callback(false)
	                return@sendHttpRequest
                }

                try {
                    this.config = Json.nonstrict.parse(ConfigModel.serializer(), result)
                    // Saving only after a successful parse means the stored text is always one
                    // this parse accepted.
                    storage.save("configfile", result)
                    Logger.debug(TAG, "Successfully parsed and stored config")

                    // Success is reported from a coroutine, while the failure paths call back
                    // directly on the HTTP callback's thread.
                    GlobalScope.launch {
	                    callback(true)
                    }
                } catch (ex: Exception) {
                    Logger.error(TAG, "Failed to parse config model from remote server - Please report this to SOM")
                    callback(false)
                }
			}
		}
		else
		{
			callback(false)
		}
	}

    /**
     * Searches three levels: mandate and platform, then SDK version, then country. For example, ID
     * "MyApp" matches mandate "myapp" on the current platform, then the entry whose version equals
     * SDK_VERSION, then the country whose code equals COUNTRY_CODE; a miss at any level logs a
     * warning and returns null.
     */
    internal fun findUrlInMapping(mandateMapping: ConfigMandatorModel, applicationId: String): String?
	{
        for (mapping in mandateMapping.mandateMapping)
		{
            // The first entry matching mandate and platform ends the search, whether or not it
            // yields a URL, so later entries for the same mandate are never consulted.
            if (mapping.mandateId.equals(applicationId, true) && mapping.platform == GlobalSettings.PLATFORM)
			{
				//Step 1: Got the mandate
                Logger.debug(TAG, "Found corresponding mandate mapping to $applicationId")
                for (versions in mapping.versions)
				{
					if (versions.version == GlobalSettings.SDK_VERSION)
					{
						//Step 2: Got the app version
                        Logger.debug(TAG, "Found country mapping for version ${GlobalSettings.SDK_VERSION}")
                        for (country in versions.countries)
						{
							// Unlike the mandate ID, the country code comparison is
							// case-sensitive.
							if (country.countryCode.equals(GlobalSettings.COUNTRY_CODE))
							{
								//Step 3: Got the country and the config URL
                                Logger.debug(TAG, "Found config url for country ${GlobalSettings.COUNTRY_CODE}")
                                return country.configUrl
                            }
                        }
                        Logger.warning(TAG, "Your application is not configured to use the country code ${GlobalSettings.COUNTRY_CODE} - Please report this to SOM if you think this is an error", true)
                        return null
                    }
                }
                Logger.warning(TAG, "Your application is not configured to use SDK version ${GlobalSettings.SDK_VERSION} - Please report this to SOM if you think this is an error", true)
                return null
            }
        }

        Logger.warning(TAG, "Application ID: $applicationId for platform: ${GlobalSettings.PLATFORM} does not exist. Did you register it with SOM?", true)
        return null
    }

	fun getAppName(): String?
	{
		// Lowercases with the default locale.
		return config?.appName?.toLowerCase()
	}

	fun getNuggAdConfig(): NuggAdConfigModel?
	{
		return config?.nuggAd
	}

	fun getHeaderBiddingAdConfig(): String
	{
		// Calling toString on a nullable value gives the text "null" when there is no config or no
		// headerBidding entry.
		return config?.headerBidding.toString()
	}

	/**
	 * Looks up the page whose key equals pageTopDomain, then the subdomain key inside it, falling
	 * back to that page's "default". If no page matches, the first page's "default" is used
	 * instead of null; only a missing mapping returns null.
	 */
	fun getAdUnit(pageTopDomain: String, pageSubDomain: String?): String?
	{
		val mapping = config?.displayAd?.mapping ?: return null

		for ((page, adUnitId) in mapping)
		{
			if (page == pageTopDomain)
			{
				if (pageSubDomain == null)
				{
					return adUnitId?.get("default")
				}
				else
				{
					// A return inside forEach leaves getAdUnit itself, not only the lambda.
					adUnitId?.forEach { (key, value) ->
						if (pageSubDomain == key) return value
					}

					return adUnitId?.get("default")
				}
			}
		}

		return config?.displayAd?.mapping?.firstOrNull()?.adUnitId?.get("default")
	}

	fun getAllAdUnits(): ArrayList<String>
	{
		val adUnits: ArrayList<String> = ArrayList()
		val mapping = config?.displayAd?.mapping ?: return adUnits

		for (page in mapping)
		{
			// Map values may be null and are skipped; the list follows map iteration order and can
			// hold duplicates when pages share an ad unit.
			page.adUnitId?.forEach { topDomain, adUnit ->
				adUnit?.let { adUnits.add(it) }
			}
		}

		return adUnits
	}

	fun getAllowedDisplayAdTypes(): ArrayList<AdType>
	{
		val adTypes: ArrayList<AdType> = ArrayList<AdType>()
		val target = config?.displayAd?.target ?: return adTypes

		// Types are added in this fixed order, one for each target entry that is present.
		if (target.banner != null)
			adTypes.add(AdType.banner)
		if (target.rectangle != null)
			adTypes.add(AdType.rectangle)
		if (target.billboard != null)
			adTypes.add(AdType.billboard)
		if (target.sponsor != null)
			adTypes.add(AdType.sponsor)
		if (target.performanceBanner != null)
			adTypes.add(AdType.performanceBanner)
		if (target.tabletBanner != null)
			adTypes.add(AdType.tabletBanner)
		if (target.tabletBillboard != null)
			adTypes.add(AdType.tabletBillboard)
		if (target.interstitial != null)
			adTypes.add(AdType.interstitial)

		return adTypes
	}

	fun getSomTargeting(adType: AdType): Array<Array<String>>?
	{
		val target = config?.displayAd?.target

		// The when is used as a value without an else, so it must cover every AdType; adding an
		// AdType entry requires a branch here.
		return when (adType)
		{
			AdType.banner ->
			{
				target?.banner
			}
			AdType.rectangle ->
			{
				target?.rectangle
			}
			AdType.billboard ->
			{
				target?.billboard
			}
			AdType.sponsor ->
			{
				target?.sponsor
			}
			AdType.performanceBanner ->
			{
				target?.performanceBanner
			}
			AdType.tabletBanner ->
			{
				target?.tabletBanner
			}
			AdType.tabletBillboard ->
			{
				target?.tabletBillboard
			}
			AdType.interstitial ->
			{
				target?.interstitial
			}
		}
	}

	fun getFrequencyCapping(): FrequencyCapping?
	{
		return config?.displayAd?.frequency?.preAndInterstitial
	}

	fun getInStreamCategoryFromFormat(formatTopDomain: String?, formatSubDomain: String?): String
	{
		// Unlike getAdUnit, an unmatched format falls back to "other" rather than to the first
		// entry.
		val mapping = config?.videoAd?.mapping ?: return "other"

		for (page in mapping)
		{
			if (page.format == formatTopDomain)
			{
				val categoryMapping = page.category

				if (formatSubDomain == null)
				{
					// A page with no category map, or none with "default", also yields "other".
					return categoryMapping?.get("default") ?: "other"
				}
				else
				{
					categoryMapping?.forEach { (key, value) ->
						if (formatSubDomain == key) return value
					}

					return categoryMapping?.get("default") ?: "other"
				}
			}
		}

		return "other"
	}

	/**
	 * Returns the array from the config as it is.
	 */
	fun getAdExlusions(): Array<String>?
	{
		return config?.displayAd?.adExclusions
	}

	fun getAdEvent(adEvent: String): AdEvent?
	{
		return config?.displayAd?.target?.events?.get(adEvent)
	}

	fun getLogLevels(): Array<String>?
	{
		return config?.logLevels
	}

	fun getAdReload(): Long?
	{
		return config?.displayAd?.adReload
	}

	fun getCustomKeyMapping(): Array<CustomMapping>?
	{
		return config?.customKeyMapping
	}

	fun isCriteoEnabled(): Boolean
	{
		// Without a config or a value, this feature counts as off.
		return config?.displayAd?.criteoEnabled ?: false
	}

	fun getTranslatedInStreamKey(key: String): String?
	{
		val params = config?.videoAd?.dynamicParams ?: return null

		// Linear search; the first entry whose internal key matches wins, so duplicate internal
		// keys after it are ignored.
		for (ytKey in params)
		{
			if (ytKey.internalKey == key)
			{
				return ytKey.externalKey
			}
		}

		return null
	}

	fun getInStreamDebugFlag(): Boolean
	{
		// Defaults to false until a config supplies the flag.
		return config?.videoAd?.debug ?: false
	}

	fun getInStreamDynamicParams(): Array<InStreamDynamicParamsMapping>?
	{
		return config?.videoAd?.dynamicParams
	}

	fun getInStreamStaticParams(): Map<String, String>?
	{
		return config?.videoAd?.staticParams
	}

	fun getInStreamBaseUrl(): String?
	{
		return config?.videoAd?.url
	}

	fun getInStreamPodsValue(): String?
	{
		return config?.videoAd?.podsValue
	}
}
