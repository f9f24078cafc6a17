/*
 * Event-name lists for each analytics platform, plus conversion of IaaValueLtv to and from JSON.
 * The six LTV tier names appear in the Firebase, Facebook and Adjust lists. toJson writes all six
 * flags under the keys top10 to top60. toIaaValueLtv reads them back with true for any absent key,
 * so {} gives every tier as still to fire.
 */
package com.adsdk.oxdiscoveryplugin

import org.json.JSONObject

private val ltvEvents = listOf(
    "AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top30Percent",
    "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top60Percent"
)

/** The events each analytics platform takes from the revenue discovery. */
val firebaseEvents: List<String> = listOf("Ad_Impression_Revenue") + ltvEvents +
        listOf("Total_Ads_Revenue_001", "Total_Ads_Revenue_m", "Total_Ads_Revenue_n")
val facebookEvents: List<String> = ltvEvents + "total_ads_revenue_fb"
val TAEvents: List<String> = listOf("Ad_Impression_Revenue")
val adjustEvents: List<String> = ltvEvents + listOf(
    "Ad_Impression_Revenue", "Total_Ads_Revenue_001", "total_ads_revenue_fb",
    "Total_Ads_Revenue_m", "Total_Ads_Revenue_n"
)

/** Reads the stored LTV flags; a missing flag is still to fire. Throws on text that is not JSON. */
fun toIaaValueLtv(json: String?): IaaValueLtv {
    // A null json fails here with NullPointerException, before any parsing.
    val jsonObject = JSONObject(json!!)
    return IaaValueLtv().apply {
        isTop10 = jsonObject.optBoolean("top10", true)
        isTop20 = jsonObject.optBoolean("top20", true)
        isTop30 = jsonObject.optBoolean("top30", true)
        isTop40 = jsonObject.optBoolean("top40", true)
        isTop50 = jsonObject.optBoolean("top50", true)
        isTop60 = jsonObject.optBoolean("top60", true)
    }
}

fun toJson(ltv: IaaValueLtv): String = JSONObject()
    .put("top10", ltv.isTop10).put("top20", ltv.isTop20).put("top30", ltv.isTop30)
    .put("top40", ltv.isTop40).put("top50", ltv.isTop50).put("top60", ltv.isTop60)
    .toString()
