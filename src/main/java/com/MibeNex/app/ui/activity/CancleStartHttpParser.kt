/*
 * Concrete subclass of SimpleParser that fixes its result type to String.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class CancleStartHttpParser : SimpleParser<String>()
