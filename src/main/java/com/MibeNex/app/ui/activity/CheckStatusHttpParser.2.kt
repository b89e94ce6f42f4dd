package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the status-update response body as raw text for succCheck.
 */
class CheckStatusHttpParser: SimpleParser<String>()
