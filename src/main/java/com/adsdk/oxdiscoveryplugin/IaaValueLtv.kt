package com.adsdk.oxdiscoveryplugin

/**
 * The day's LTV tiers: a tier's flag is true until its event has fired that day.
 */
class IaaValueLtv {
    var isTop10 = true
    var isTop20 = true
    var isTop30 = true
    var isTop40 = true
    var isTop50 = true
    var isTop60 = true
}
