/*
 * Parser used by checkStatusHttp to return the response body as a String.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class PurductBeiLiaoDetailCheckStatusHttpParser : SimpleParser<String>() {
}
