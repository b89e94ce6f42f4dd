/*
 * Response parser that fixes the SimpleParser result type to String.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

class FlowOrderInfoParser1 : SimpleParser<String>()
