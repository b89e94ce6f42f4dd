package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

// 解析
class OrderDetailHttpParser: SimpleParser<String>()
