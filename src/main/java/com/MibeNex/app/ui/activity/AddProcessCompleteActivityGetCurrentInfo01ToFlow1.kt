/*
 * Declares a SimpleParser bound to String; all parsing behaviour comes from SimpleParser itself.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityGetCurrentInfo01ToFlow1 : SimpleParser<String>()
