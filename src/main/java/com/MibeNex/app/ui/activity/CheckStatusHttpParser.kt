package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the raw response body; succCheck parses the JSON itself.
 * Returns the status-update response body as raw text for succCheck.
 */
class CheckStatusHttpParser : SimpleParser<String>()
