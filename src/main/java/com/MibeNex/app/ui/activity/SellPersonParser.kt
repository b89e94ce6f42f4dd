/*
 * Returns the HTTP response body unchanged as a plain String.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class SellPersonParser : SimpleParser<String>() {
}
