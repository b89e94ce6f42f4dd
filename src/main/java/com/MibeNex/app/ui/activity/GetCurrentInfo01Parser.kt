package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Adds nothing to SimpleParser<String>; the result type stays fixed at String.
 * Parses the response as a plain string.
 * Subclassing fixes the String type argument so it survives erasure.
 */
class GetCurrentInfo01Parser : SimpleParser<String>()
