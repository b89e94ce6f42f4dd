package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * 继承自SimpleParser，将响应解析为String
 * Adds nothing to SimpleParser; only fixes String as the parsed result type.
 * Subclass fixes String as the type argument this parser's generic superclass carries.
 * Parses the response as a plain string.
 */
class WorkPersonListParser :SimpleParser<String>()
