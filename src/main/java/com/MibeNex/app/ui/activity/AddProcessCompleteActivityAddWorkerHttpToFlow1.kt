/*
 * Fixes SimpleParser's type argument to String, so parsing follows the parent unchanged.
 */
package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

internal class AddProcessCompleteActivityAddWorkerHttpToFlow1 : SimpleParser<String>()
