package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the raw response body; succPermission parses the JSON itself.
 * Returns the permission response body as raw text for fastjson parsing.
 */
class AddCheckPermissionParser : SimpleParser<String>()
