package com.galdalio.clash.fragment

import com.galdalio.clash.R

/** A node's country as the accelerate page shows it: its Chinese name and its flag. */
data class CountryInfo(val cn_name: String, val drawable: Int)

/**
 * The country of a node's code, as node names carry it in brackets ("[US] Node 1" gives "US"),
 * case-insensitive. An unknown code shows itself with the generic location icon.
 */
fun getCountryName(code: String): CountryInfo = when (code.trim().uppercase()) {
    "CN" -> CountryInfo("中国", R.drawable.flag_china)
    "HK" -> CountryInfo("香港", R.drawable.flag_china)
    "JP" -> CountryInfo("日本", R.drawable.flag_japan)
    "KR" -> CountryInfo("韩国", R.drawable.flag_korea)
    "US" -> CountryInfo("美国", R.drawable.flag_usa)
    "DE" -> CountryInfo("德国", R.drawable.flag_germany)
    "FR" -> CountryInfo("法国", R.drawable.flag_france)
    "RU" -> CountryInfo("俄罗斯", R.drawable.flag_russia)
    "SG" -> CountryInfo("新加坡", R.drawable.flag_singapore)
    "GB", "UK" -> CountryInfo("英国", R.drawable.flag_uk)
    "AU" -> CountryInfo("澳大利亚", R.drawable.flag_australia)
    "IN" -> CountryInfo("印度", R.drawable.flag_india)
    "CA" -> CountryInfo("加拿大", R.drawable.flag_canada)
    else -> CountryInfo(code, R.drawable.ic_s_location)
}
