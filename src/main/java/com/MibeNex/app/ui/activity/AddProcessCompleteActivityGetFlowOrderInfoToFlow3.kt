/*
 * Another String-typed SimpleParser subclass with no body, relying entirely on the parent's
 * parsing.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityGetFlowOrderInfoToFlow3 : SimpleParser<String>()
