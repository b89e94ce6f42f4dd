package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * 继承自SimpleParser，将响应解析为String
 */
class WorkProcess01Parser :SimpleParser<String>()
