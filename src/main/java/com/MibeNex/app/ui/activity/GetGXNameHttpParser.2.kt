package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Inherits everything from SimpleParser<String>; any parsing change belongs in an override here.
 */
class GetGXNameHttpParser : SimpleParser<String>()
