package com.MibeNex.app.ui.activity

import rxhttp.wrapper.parse.SimpleParser

/**
 * Returns the raw response body; succPermission parses the JSON itself.
 */
class AddCheckPermissionParser : SimpleParser<String>()
