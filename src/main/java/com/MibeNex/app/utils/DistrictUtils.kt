/*
 * Parses the bundled district JSON once, on the calling thread during construction, into the
 * ordered province names, a province-to-cities map and a city-to-districts map. Callers read these
 * public collections directly after the object is built.
 */
package com.MibeNex.app.utils

import android.content.Context
import com.MibeNex.app.R
import org.json.JSONArray

/**
 * 省、市、区县数据，读自 res/raw/district_data.json：
 * [{"name":"省","city":[{"name":"市","area":["区县", ...]}, ...]}, ...]
 * 直辖市的市级名称与省级相同；省直辖的县级市各自作为一个市，区县只有其自身。
 * 各市的名称互不相同，所以区县表只按市名取。
 */
class DistrictUtils(context: Context) {

    /** 全部省份，按文件顺序 */
    val provinceList: MutableList<String> = ArrayList()

    /** 省份 -> 该省的市 */
    val citisDatasMap: MutableMap<String, ArrayList<String>> = HashMap()

    /** 市 -> 该市的区县 */
    val districtDatasMap: MutableMap<String, ArrayList<String>> = HashMap()

    init {
        // use closes the reader after readText, even if reading throws.
        val json = context.resources.openRawResource(R.raw.district_data)
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
        val provinces = JSONArray(json)
        // getJSONObject, getString and getJSONArray throw JSONException on a missing key or a
        // wrong type, so one malformed entry makes the constructor fail instead of skipping that
        // entry.
        for (i in 0 until provinces.length()) {
            val province = provinces.getJSONObject(i)
            val provinceName = province.getString("name")
            provinceList.add(provinceName)
            val cityNames = ArrayList<String>()
            val cities = province.getJSONArray("city")
            for (j in 0 until cities.length()) {
                val city = cities.getJSONObject(j)
                val cityName = city.getString("name")
                cityNames.add(cityName)
                val areaNames = ArrayList<String>()
                val areas = city.getJSONArray("area")
                for (k in 0 until areas.length()) {
                    areaNames.add(areas.getString(k))
                }
                // Keyed by city name alone, so a later city with the same name replaces the
                // earlier district list.
                districtDatasMap[cityName] = areaNames
            }
            citisDatasMap[provinceName] = cityNames
        }
    }
}
