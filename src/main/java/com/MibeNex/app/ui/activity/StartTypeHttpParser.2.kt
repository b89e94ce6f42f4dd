package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * No body; results follow SimpleParser<String>, with String as the fixed type.
 */
class StartTypeHttpParser : SimpleParser<String>()
