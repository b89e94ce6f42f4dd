/*
 * Parses the code request's response into a String using unchanged SimpleParser behaviour.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class SellOrderIdParser :SimpleParser<String>() {
}
