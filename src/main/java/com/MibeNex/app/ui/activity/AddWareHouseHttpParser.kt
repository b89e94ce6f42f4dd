/*
 * Parses a response body into a String with SimpleParser's inherited behaviour.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class AddWareHouseHttpParser :SimpleParser<String>() {

}
