package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the permission response body as raw text for fastjson parsing.
 */
class AddCheckPermissionParser: SimpleParser<String>()
