/*
 * Extension and top-level wrappers over standard string operations, including substring, search,
 * replacement, padding and random character selection.
 */
package kotlin.text

import kotlin.random.Random

fun String.A(): String =
    substringAfterLast('.')

fun String.B(): String =
    substringBefore('!')

fun String.C(): String =
    substringBefore("#")

/**
 * Returns the whole string when it has no dot.
 */
fun String.D(): String =
    substringBeforeLast(".")

fun String.E(): CharSequence =
    (this as CharSequence).trim()

fun String.f(
    char: Char,
): Boolean = contains(char)

fun String.g(
    other: CharSequence
): Boolean = contains(other)

fun String.h(): String =
    drop(1)

fun String.i(): Boolean =
    endsWith(".class", ignoreCase = true)

fun CharSequence.j(
    char: Char
): Boolean = endsWith(char)

fun String.k(suffix: String): Boolean =
    endsWith(suffix)

/**
 * Bit 1 of [mask] keeps the default start index of 0.
 */
fun CharSequence.l(
    char: Char,
    startIndex: Int,
    mask: Int
): Int = indexOf(char, if ((mask and 2) != 0) 0 else startIndex)

fun String.m(string: String): Int =
    lastIndexOf(string)

/**
 * Strings already at least length long are returned unchanged, e.g. n(3, "7") gives "007".
 */
fun n(
    length: Int,
    s: String
): String = s.padStart(length, '0')

/**
 * Picks one character from the given set using source.
 */
fun o(source: Random): Char =
    "23456789abcdefghjkmnpqrstvwxyz".random(source)

/**
 * Compares length characters of s from offset with the start of "Infinity", ignoring case, e.g.
 * offset 1 and length 3 matches "-inf".
 */
fun p(
    offset: Int,
    length: Int,
    s: String
): Boolean = s.regionMatches(offset, "Infinity", 0, length, ignoreCase = true)

fun String.q(prefix: String): String =
    removePrefix(prefix)

fun r(
    n: Int
): String = "[]".repeat(n)

fun String.s(oldChar: Char): String =
    replace(oldChar, '/')

fun String.t(oldValue: String, newValue: String): String =
    replace(oldValue, newValue)

fun String.u(delimiters: CharArray): List<String> =
    split(*delimiters)

fun CharSequence.v(): Boolean =
    startsWith('-')

fun String.w(prefix: String): Boolean =
    startsWith(prefix)

fun String.x(): String =
    substringAfter('$')

fun String.y(delimiter: String): String =
    substringAfter(delimiter)

/**
 * Unlike A, returns "" rather than the whole string when there is no dot.
 */
fun String.z(): String =
    substringAfterLast('.', "")
