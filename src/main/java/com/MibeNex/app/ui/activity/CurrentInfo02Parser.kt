package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * No body, so the response is parsed exactly as SimpleParser<String> parses it.
 */
class CurrentInfo02Parser : SimpleParser<String>()
