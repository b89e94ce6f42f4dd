package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the raw response body; succSellOrder parses the JSON itself.
 * 解析
 */
class OrderDetailHttpParser : SimpleParser<String>()
