/*
 * Shows a node's name in the fragment and sets a flag icon for the country found in that name.
 * Matching is a plain substring test tried top to bottom, so the first hit decides. Names with no
 * listed country get a generic location icon.
 */
package app.actions

import com.galdalio.clash.R
import com.galdalio.clash.fragment.NewAccFragment
import kotlinx.coroutines.CoroutineScope

class NodeCountryLambda(
    private val fragment: NewAccFragment,
    private val nodeName: String,
) : suspend (CoroutineScope) -> Unit {

    /**
     * It updates views directly, so it must run on the main thread.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        fragment.nodeNameTv.text = nodeName
        // Example: "日本 02" misses the earlier branches and gets flag_japan. A name with both 美国
        // and 日本 also gets flag_japan, because that branch comes first.
        when {
            nodeName.contains("中国")     -> fragment.countryIv.setImageResource(R.drawable.flag_china)
            // Names containing 香港 use the same flag_china drawable as 中国.
            nodeName.contains("香港")     -> fragment.countryIv.setImageResource(R.drawable.flag_china)
            nodeName.contains("日本")     -> fragment.countryIv.setImageResource(R.drawable.flag_japan)
            nodeName.contains("韩国")     -> fragment.countryIv.setImageResource(R.drawable.flag_korea)
            nodeName.contains("美国")     -> fragment.countryIv.setImageResource(R.drawable.flag_usa)
            nodeName.contains("德国")     -> fragment.countryIv.setImageResource(R.drawable.flag_germany)
            nodeName.contains("法国")     -> fragment.countryIv.setImageResource(R.drawable.flag_france)
            nodeName.contains("俄罗斯")   -> fragment.countryIv.setImageResource(R.drawable.flag_russia)
            nodeName.contains("新加坡")   -> fragment.countryIv.setImageResource(R.drawable.flag_singapore)
            nodeName.contains("英国")     -> fragment.countryIv.setImageResource(R.drawable.flag_uk)
            nodeName.contains("澳大利亚") -> fragment.countryIv.setImageResource(R.drawable.flag_australia)
            nodeName.contains("印度")     -> fragment.countryIv.setImageResource(R.drawable.flag_india)
            nodeName.contains("加拿大")   -> fragment.countryIv.setImageResource(R.drawable.flag_canada)
            else                          -> fragment.countryIv.setImageResource(R.drawable.ic_s_location)
        }
    }
}
