package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/** 将响应解析为 String */
@Suppress("ClassName")
class `RandomCheckActivity$getCurrentInfo01$$inlined$toFlow$1` : SimpleParser<String>()
