/*
 * Parser used by addCheckPermission to return the response body as a String.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class PurductBeiLiaoDetailAddCheckPermissionParser : SimpleParser<String>() {
}
