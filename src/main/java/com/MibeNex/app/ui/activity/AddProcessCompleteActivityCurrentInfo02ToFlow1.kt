/*
 * An empty SimpleParser subclass that fixes String as the type the response is parsed into.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityCurrentInfo02ToFlow1 : SimpleParser<String>()
