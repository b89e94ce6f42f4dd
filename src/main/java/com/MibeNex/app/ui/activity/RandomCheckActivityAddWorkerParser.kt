package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/** 将响应解析为 String */
class RandomCheckActivityAddWorkerParser : SimpleParser<String>()
