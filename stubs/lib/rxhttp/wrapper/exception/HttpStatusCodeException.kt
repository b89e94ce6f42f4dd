// Stand-in for RxHttp's rxhttp.wrapper.exception.HttpStatusCodeException (library not served).
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

/** Thrown for a response whose status is not 2xx. */
class HttpStatusCodeException(response: Response) :
    IOException("${response.code} ${response.message} ${response.request.url}") {
    val statusCode = response.code
}
