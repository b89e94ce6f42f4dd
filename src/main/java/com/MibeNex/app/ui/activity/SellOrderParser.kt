package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Subclassing records String as the type argument in this class's generic superclass.
 * Returns the response body as a String; fastjson parses it in the activity.
 */
class SellOrderParser : SimpleParser<String>()
