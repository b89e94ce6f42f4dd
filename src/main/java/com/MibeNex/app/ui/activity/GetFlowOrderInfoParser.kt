package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Parses the response as a plain string.
 */
class GetFlowOrderInfoParser : SimpleParser<String>()
