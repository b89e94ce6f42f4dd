package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the response body as a String; fastjson parses it in the activity.
 */
class SellOrderParser : SimpleParser<String>() {

}
