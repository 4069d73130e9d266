/*
 * Thin extension wrappers over standard array operations: range copies, whole-array copies,
 * filling and joining to text.
 */
package kotlin.collections

import kotlinx.coroutines.internal.Symbol

fun Array<Any?>.b(
    destination: Array<Any?>,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
) {
    copyInto(destination, destinationOffset, startIndex, endIndex)
}

fun ByteArray.c(
    destination: ByteArray,
    startIndex: Int,
    endIndex: Int,
) {
    copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

fun Array<Any?>.d(destination: Array<Any?>) {
    copyInto(destination)
}

/**
 * Every slot becomes -1.
 */
fun IntArray.e() {
    fill(-1)
}

fun Array<Any?>.f(symbol: Symbol?) {
    fill(symbol)
}

fun Array<Any?>.g(builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
    // Writes the elements between "<" and ">", comma-separated.
    joinTo(builder, prefix = "<", postfix = ">", transform = transform)
}

fun ByteArray.h(): String =
    joinToString(", ", "[", "]")
