/*
 * Empty subclass of SimpleParser that fixes String as the parsed result type, adding nothing of
 * its own.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityGetGXNameHttpToFlow1 : SimpleParser<String>()
