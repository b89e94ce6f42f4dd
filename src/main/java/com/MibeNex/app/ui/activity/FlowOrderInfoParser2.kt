/*
 * Parses responses as String by fixing SimpleParser's type argument.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class FlowOrderInfoParser2 : SimpleParser<String>()
