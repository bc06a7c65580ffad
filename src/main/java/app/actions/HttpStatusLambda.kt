/*
 * Routes each HTTP status to the fragment's loading, success or failure callback. A null status is
 * ignored.
 */
package app.actions

import com.galdalio.clash.fragment.BaseFragment
import com.galdalio.clash.net.http.HttpStatus

class HttpStatusLambda(private val fragment: BaseFragment) : (HttpStatus?) -> Unit {
    override operator fun invoke(status: HttpStatus?) {
        when (status) {
            is HttpStatus.Loading -> fragment.httpLoading(status)
            is HttpStatus.Success -> fragment.httpSuccess(status)
            is HttpStatus.Failure -> fragment.httpFailure(status)
            null -> {}
        }
    }
}
