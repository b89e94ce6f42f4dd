/*
 * Converts text into an uppercase, toneless pinyin key one character at a time. Non-ASCII
 * characters are looked up through pinyin4j, and ASCII characters are only uppercased. The output
 * format is configured once and shared by every call.
 */
package com.MibeNex.app.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

/**
 * 汉字转拼音（大写、无声调），用于按字母排序和索引，如 "张三" -> "ZHANGSAN"。
 * 空白字符跳过，英文字母转大写，其他字符原样保留。
 */
object PinYinUtil {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    @JvmStatic
    fun getPinYin(text: String?): String {
        // A null input returns an empty string instead of throwing.
        if (text == null) {
            return ""
        }
        val builder = StringBuilder()
        for (c in text) {
            if (Character.isWhitespace(c)) {
                continue
            }
            // Codes 0 to 127 are ASCII and skip the lookup, so "a1" becomes "A1".
            if (c.code > 127) {
                try {
                    val pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format)
                    // 不是汉字（如全角符号）时为 null，原样保留；多音字取第一个读音
                    if (pinyins.isNullOrEmpty()) {
                        builder.append(c)
                    } else {
                        // Syllables are appended with no separator between them.
                        builder.append(pinyins[0])
                    }
                } catch (e: BadHanyuPinyinOutputFormatCombination) {
                    // This exception is declared for invalid format combinations; if it is raised,
                    // the character is kept as it is.
                    builder.append(c)
                }
            } else {
                builder.append(c.uppercaseChar())
            }
        }
        return builder.toString()
    }
}
