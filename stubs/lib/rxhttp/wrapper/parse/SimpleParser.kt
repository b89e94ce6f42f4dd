// Stand-in for RxHttp's rxhttp.wrapper.parse.SimpleParser (library not served).
package rxhttp.wrapper.parse

import com.alibaba.fastjson.JSON
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException

/**
 * Reads the result type from the subclass's type argument (`object : SimpleParser<String>() {}`).
 * A 2xx body is returned as it is for String, else parsed with fastjson; other statuses and a
 * missing body throw.
 */
open class SimpleParser<T> protected constructor() : Parser<T> {

    private val type: Type = typeArgument(javaClass)

    @Suppress("UNCHECKED_CAST")
    override fun onParse(response: Response): T {
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        val text = response.body?.string() ?: throw IOException("response body is null: ${response.request.url}")
        return if (type == String::class.java) text as T else JSON.parseObject<T>(text, type)
    }

    private companion object {
        fun typeArgument(c: Class<*>): Type {
            var k: Class<*> = c
            while (k.superclass != SimpleParser::class.java) k = k.superclass
            return (k.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        }
    }
}
