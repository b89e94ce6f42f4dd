package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the raw response body; succCheck parses the JSON itself.
 */
class CheckStatusHttpParser : SimpleParser<String>()
