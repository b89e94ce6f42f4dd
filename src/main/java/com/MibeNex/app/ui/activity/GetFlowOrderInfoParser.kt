package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Parses the response as a plain string.
 * Subclassing fixes the String type argument so it survives erasure.
 */
class GetFlowOrderInfoParser : SimpleParser<String>()
