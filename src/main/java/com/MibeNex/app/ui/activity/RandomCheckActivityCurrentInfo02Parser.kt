package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/** 将响应解析为 String */
@Suppress("ClassName")
class `RandomCheckActivity$currentInfo02$$inlined$toFlow$1` : SimpleParser<String>()
