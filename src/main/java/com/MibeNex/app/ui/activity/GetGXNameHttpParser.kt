package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Adds nothing to SimpleParser; only fixes String as the parsed result type.
 * Inherits everything from SimpleParser<String>; any parsing change belongs in an override here.
 * Parses the response as a plain string.
 * Subclassing fixes the String type argument so it survives erasure.
 */
class GetGXNameHttpParser : SimpleParser<String>()
