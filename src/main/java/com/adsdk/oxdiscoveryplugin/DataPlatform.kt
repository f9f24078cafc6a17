/*
 * Analytics platforms; their names are the keys of the revenue discount config.
 */
package com.adsdk.oxdiscoveryplugin

enum class DataPlatform {
    Firebase, ARO, Facebook, TA, Adjust
}
