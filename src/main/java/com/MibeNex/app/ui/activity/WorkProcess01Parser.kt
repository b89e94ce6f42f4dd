package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * 继承自SimpleParser，将响应解析为String
 * Adds nothing to SimpleParser; only fixes String as the parsed result type.
 * Empty subclass of SimpleParser<String>; the parsed result is always typed String.
 * Subclass fixes String as the type argument this parser's generic superclass carries.
 * 自定义Parser返回String类型数据
 * Subclassing fixes the String type argument so it survives erasure.
 */
class WorkProcess01Parser :SimpleParser<String>()
