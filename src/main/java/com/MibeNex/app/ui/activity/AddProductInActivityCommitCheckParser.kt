/*
 * Private SimpleParser<String> subclass that adds no members, so it inherits String parsing
 * unchanged.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

private class AddProductInActivityCommitCheckParser : SimpleParser<String>() {
}
