package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Adds nothing to SimpleParser<String>; the result type stays fixed at String.
 */
class GetCurrentInfo01Parser : SimpleParser<String>()
