package com.dorrotec.islamicsleepwake.challenge

import java.text.Normalizer
import java.util.Locale

/**
 * The wake-challenge grading model, kept as pure Kotlin (no Android deps).
 *
 * ## Grading
 *
 * Both sides are normalized with the same loose rules and compared as exact
 * word sequences. Normalization removes case, punctuation,
 * extra/leading/trailing whitespace and invisible joining marks; it never
 * drops letters.
 */
object TypingChallenge {

    const val DEFAULT_COUNT = 7

    /** Punctuation stripped during normalization. Bengali danda (।) and double danda (॥). */
    private val PUNCTUATION = setOf(
        '।', '॥',
        '.', ',', '!', '?', ';', ':', '-', '–', '—', '_',
        '"', '\'', '(', ')', '[', ']', '{', '}', '/', '|',
        '*', '#', '~', '`', '“', '”', '‘', '’',
        '+', '=', '<', '>', '@', '&', '%', '^',
    )

    // Invisible joining marks phones and keyboards inject.
    private const val ZWNJ = '\u200C' // zero-width non-joiner
    private const val ZWJ = '\u200D'  // zero-width joiner
    private const val BOM = '\uFEFF'

    /**
     * Core normalization. Applied to BOTH the user's input and the target
     * line so comparison is over canonical tokens.
     *
     * - Unicode NFC (canonical composition) so visually identical Bengali
     *   (one precomposed vowel form vs. a base letter + combining mark)
     *   compare equal.
     * - Lowercase with [Locale.ROOT].
     * - Strip punctuation and the ZWNJ/ZWJ/BOM marks.
     * - Whitespace (any run of it) collapses to a single space; leading and
     *   trailing whitespace is dropped.
     */
    fun normalize(raw: String): String {
        // Composing first makes a precomposed vowel and a base letter plus combining mark become
        // the same chars before anything is compared or dropped.
        val nfc = Normalizer.normalize(raw, Normalizer.Form.NFC)
        val sb = StringBuilder(nfc.length)
        // A space is emitted only just before the next kept char, so leading and trailing
        // whitespace never reach the result: "  a \t b  " gives "a b".
        var lastWasSpace = false
        for (ch in nfc.lowercase(Locale.ROOT)) {
            when {
                // Dropped without marking a space, so the letters on either side stay joined in
                // one word.
                ch == ZWNJ || ch == ZWJ || ch == BOM -> { /* drop format chars */ }
                // Punctuation is removed, not turned into a space: "well-known" becomes the single
                // word "wellknown".
                ch in PUNCTUATION -> { /* drop punctuation */ }
                ch.isWhitespace() -> {
                    // only remember a space once there is content before it
                    if (sb.isNotEmpty()) {
                        lastWasSpace = true
                    }
                }
                else -> {
                    if (lastWasSpace) {
                        sb.append(' ')
                        lastWasSpace = false
                    }
                    sb.append(ch)
                }
            }
        }
        return sb.toString()
    }

    /** Normalize then split into canonical word tokens. */
    fun words(raw: String): List<String> =
        normalize(raw).split(' ').filter { it.isNotEmpty() }

    sealed interface Verdict {
        data object Correct : Verdict

        /**
         * Something doesn't match. [wordIndex] is the index (into the expected
         * word list) of the first token that breaks the match; null means
         * the input had no words at all.
         * [totalWords] is the expected line's word count.
         */
        data class Wrong(val wordIndex: Int?, val totalWords: Int) : Verdict
    }

    /**
     * Grade [input] against the target [expected] line.
     * First checks the plain token sequence (spaces between words), then
     * falls back to a space-ignoring comparison so inconsistent spacing never
     * leaves a correct answer blocked. Both use the same normalization.
     */
    fun check(input: String, expected: String): Verdict {
        val inWords = words(input)
        val exWords = words(expected)
        if (inWords == exWords) return Verdict.Correct
        // Spacing-only differences still pass: "ab c" and "a bc" both join to "abc" and count as
        // Correct.
        if (inWords.isNotEmpty() && inWords.joinToString("") == exWords.joinToString("")) {
            return Verdict.Correct
        }
        if (inWords.isEmpty()) return Verdict.Wrong(wordIndex = null, totalWords = exWords.size)
        // This is the first expected index where the input has run out or holds a different word.
        val firstBad = exWords.indices.firstOrNull { i ->
            i >= inWords.size || inWords[i] != exWords[i]
        }
        // A null firstBad means every expected word matched but the input has extra words, so the
        // index is one past the last expected word: 3 expected, 4 typed gives wordIndex 3.
        return Verdict.Wrong(wordIndex = firstBad ?: inWords.size.coerceAtMost(exWords.size), totalWords = exWords.size)
    }
}
