/*
 * Binds an HttpApi to a fixed parameter map and sends them in one suspending share-info request.
 */
package app.ui.handler

import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.entity.AppShareInfoRsp

class AppShareInfoFetcher(
    private val api: HttpApi,
    private val params: Map<String, Any?>
) {
    suspend fun fetch(): AppShareInfoRsp {
        return api.appShareInfo(params)
    }
}
