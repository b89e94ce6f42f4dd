/*
 * A SimpleParser with String as its type argument and no overrides, so parsing follows the parent.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityMachineNumHttpToFlow1 : SimpleParser<String>()
