// Stand-in for RxHttp's rxhttp.wrapper.CallFactory / BodyParamFactory (library not served): a source of OkHttp calls.
package rxhttp.wrapper

import okhttp3.Call
import rxhttp.wrapper.param.AbstractBodyParam

interface CallFactory {
    fun newCall(): Call
}

interface BodyParamFactory : CallFactory {
    val param: AbstractBodyParam<*>
}
