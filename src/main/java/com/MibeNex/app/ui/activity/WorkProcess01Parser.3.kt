package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Empty subclass of SimpleParser<String>; the parsed result is always typed String.
 */
class WorkProcess01Parser : SimpleParser<String>()
