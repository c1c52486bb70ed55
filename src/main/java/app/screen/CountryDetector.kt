/*
 * Picks an upper-case country code for the device. Until detectCountries has read a non-empty SIM
 * or network ISO code from TelephonyManager, getCountryCode returns the configured locale's
 * country. After that it prefers the SIM code, then the network code.
 */
package app.screen

import android.content.Context
import android.telephony.TelephonyManager

object CountryDetector {

    var countryReady: Boolean = false
    var simCountry: String? = null
    var networkCountry: String? = null

    @JvmStatic
    fun getCountryCode(context: Context): String?
    {
        if (!countryReady)
        {
            return context.resources.configuration.locale.country.toUpperCase()
        }
        if (!simCountry.isNullOrEmpty())
        {
            return simCountry
        }

        if (!networkCountry.isNullOrEmpty())
        {
            return networkCountry
        }
        // countryReady is never reset, so a later detectCountries that reads both codes as empty
        // leads here.
        return null
    }

    fun detectCountries(context: Context)
    {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        simCountry = tm.simCountryIso.toUpperCase()
        networkCountry = tm.networkCountryIso.toUpperCase()
        if (!simCountry.isNullOrEmpty() || !networkCountry.isNullOrEmpty())
        {
            countryReady = true
        }
    }
}
