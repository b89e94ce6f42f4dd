package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Adds nothing to SimpleParser; only fixes String as the parsed result type.
 * No body; results follow SimpleParser<String>, with String as the fixed type.
 * Subclass fixes String as the type argument this parser's generic superclass carries.
 * Parses the response as a plain string.
 * Subclassing fixes the String type argument so it survives erasure.
 */
class StartTypeHttpParser : SimpleParser<String>()
