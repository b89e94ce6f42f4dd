package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * 自定义Parser返回String类型数据
 */
class WorkProcess01Parser : SimpleParser<String>()
