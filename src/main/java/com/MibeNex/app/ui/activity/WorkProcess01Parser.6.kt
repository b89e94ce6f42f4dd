package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Subclassing fixes the String type argument so it survives erasure.
 */
class WorkProcess01Parser : SimpleParser<String>()
