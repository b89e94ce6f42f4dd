package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * No body, so the response is parsed exactly as SimpleParser<String> parses it.
 * Subclass fixes String as the type argument this parser's generic superclass carries.
 * Parses the response as a plain string.
 * Subclassing fixes the String type argument so it survives erasure.
 */
class CurrentInfo02Parser : SimpleParser<String>()
