/*
 * Writes a node name into the home fragment's label and picks a flag image for it. The image comes
 * from a chain of substring checks on the name. A name that matches none of the checks gets a
 * generic location icon.
 */
package app.home

import com.galdalio.clash.R
import com.galdalio.clash.fragment.home.HomeFragment

class CountryFlagUpdater(
    private val fragment: HomeFragment,
    private val countryName: String
) {
    fun update() {
        // The label is set first and is not affected by which image is chosen below.
        fragment.nodeNameTv.text = countryName
        // Branches are tried top to bottom and the first match wins, so a name holding two listed
        // terms gets the flag of the earlier one. An empty name matches nothing and gets the
        // location icon.
        when {
            countryName.contains("中国") -> fragment.countryIv.setImageResource(R.drawable.flag_china)
            // This term maps to the same flag_china drawable as the line above.
            countryName.contains("香港") -> fragment.countryIv.setImageResource(R.drawable.flag_china)
            countryName.contains("日本") -> fragment.countryIv.setImageResource(R.drawable.flag_japan)
            countryName.contains("韩国") -> fragment.countryIv.setImageResource(R.drawable.flag_korea)
            countryName.contains("美国") -> fragment.countryIv.setImageResource(R.drawable.flag_usa)
            countryName.contains("德国") -> fragment.countryIv.setImageResource(R.drawable.flag_germany)
            countryName.contains("法国") -> fragment.countryIv.setImageResource(R.drawable.flag_france)
            countryName.contains("俄罗斯") -> fragment.countryIv.setImageResource(R.drawable.flag_russia)
            countryName.contains("新加坡") -> fragment.countryIv.setImageResource(R.drawable.flag_singapore)
            countryName.contains("英国") -> fragment.countryIv.setImageResource(R.drawable.flag_uk)
            countryName.contains("澳大利亚") -> fragment.countryIv.setImageResource(R.drawable.flag_australia)
            countryName.contains("印度") -> fragment.countryIv.setImageResource(R.drawable.flag_india)
            // Match by contains means the term may appear anywhere in the name, with any prefix or
            // suffix around it.
            countryName.contains("加拿大") -> fragment.countryIv.setImageResource(R.drawable.flag_canada)
            else -> fragment.countryIv.setImageResource(R.drawable.ic_s_location)
        }
    }
}
