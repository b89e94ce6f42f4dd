/*
 * Subclasses rxhttp's SimpleParser with String as its type argument, adding nothing.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class GxNameHttpParser : SimpleParser<String>()
