/*
 * Binds SimpleParser to String with no overrides, so the response is parsed as a String by
 * SimpleParser.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityGetFlowOrderInfoToFlow1 : SimpleParser<String>()
