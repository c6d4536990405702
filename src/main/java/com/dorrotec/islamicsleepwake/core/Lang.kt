/*
 * Supported languages; fromCode matches exactly, returning null for null or unknown codes.
 */
package com.dorrotec.islamicsleepwake.core

enum class Lang(val code: String, val nativeName: String) {
    EN("en", "English"),
    BN("bn", "বাংলা");

    companion object {
        fun fromCode(code: String?): Lang? = entries.find { it.code == code }
    }
}
