package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Adds nothing to SimpleParser; only fixes String as the parsed result type.
 */
class AddWorkerHttpParser : SimpleParser<String>()
