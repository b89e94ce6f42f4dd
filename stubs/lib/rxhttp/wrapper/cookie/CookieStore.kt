// Stand-in for RxHttp's rxhttp.wrapper.cookie.CookieStore (library not served): an OkHttp CookieJar that keeps
// cookies in memory and their persistent ones in a file of the given directory.
package rxhttp.wrapper.cookie

import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class CookieStore(private val directory: File) : CookieJar {
    private val file = File(directory, "cookies")
    private val cookies: MutableList<Cookie> by lazy { load() }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        for (c in cookies) {
            this.cookies.removeAll { it.name == c.name && it.domain == c.domain && it.path == c.path }
            if (c.expiresAt > now) this.cookies.add(c)
        }
        save()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt <= now }
        return cookies.filter { it.matches(url) }
    }

    /** One line per cookie: the url it was set for, a tab, its Set-Cookie form. */
    private fun load(): MutableList<Cookie> = runCatching {
        file.readLines().mapNotNull { line ->
            val url = line.substringBefore('\t').toHttpUrlOrNull() ?: return@mapNotNull null
            Cookie.parse(url, line.substringAfter('\t'))
        }
    }.getOrDefault(emptyList()).toMutableList()

    private fun save() {
        runCatching {
            directory.mkdirs()
            file.writeText(cookies.filter { it.persistent }.joinToString("") { "http://${it.domain}${it.path}\t$it\n" })
        }
    }
}
