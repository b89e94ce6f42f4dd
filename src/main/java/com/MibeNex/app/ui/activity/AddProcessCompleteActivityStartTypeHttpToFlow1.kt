/*
 * Fixes SimpleParser's result type to String; the class body is empty, so the parent does all
 * parsing.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityStartTypeHttpToFlow1 : SimpleParser<String>()
