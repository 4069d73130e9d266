/*
 * Extension and top-level wrappers over standard collection operations such as adding, searching,
 * joining, min and max, filtering, sorting and zipping. None of them keeps any state.
 */
package kotlin.collections

import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.util.CompareFpsRangeByBounds

import java.util.EnumSet
import java.util.LinkedList

import okio.ByteString

fun MutableCollection<Any?>.d(elements: Iterable<Any?>) {
    addAll(elements)
}

fun MutableCollection<Any?>.e(elements: Sequence<Any?>) {
    addAll(elements)
}

/**
 * The list must be sorted for binarySearch; a missing name returns -(insertion point) - 1, e.g. -1
 * when it would go first.
 */
fun List<ByteString?>.f(name: ByteString?): Int =
    binarySearch(name)

/**
 * Returns the size when the receiver is a Collection, otherwise 10.
 */
fun Iterable<*>.g(): Int =
    collectionSizeOrDefault(10)

fun Set<Any?>.h(clazz: Class<*>?): Boolean =
    contains(clazz)

fun i(count: Int, list: List<Any?>): List<Any?> =
    list.drop(count)

fun j(separator: String, out: StringBuilder, list: List<Any?>): Appendable =
    list.joinTo(out, separator)

/**
 * [mask] marks the arguments that keep their joinToString default: bit 0 separator,
 * bit 1 prefix, bit 2 postfix, bit 5 transform.
 */
fun Collection<Any?>.k(
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((Any?) -> CharSequence)?,
    mask: Int
): String =
    joinToString(
        separator = if ((mask and 1) != 0) ", " else separator!!,
        prefix = if ((mask and 2) != 0) "" else prefix!!,
        postfix = if ((mask and 4) != 0) "" else postfix!!,
        transform = if ((mask and 32) != 0) null else transform
    )

/**
 * Returns null on an empty iterable.
 */
fun Iterable<FpsRange>.l(comparator: CompareFpsRangeByBounds): Any? =
    maxWithOrNull(comparator)

fun <T : Comparable<T>> ArrayList<T>.m(): T? =
    minOrNull()

fun Iterable<FpsRange>.n(comparator: CompareFpsRangeByBounds): Any? =
    minWithOrNull(comparator)

fun ArrayList<Any?>.o(other: ArrayList<Any?>): List<Any?> =
    plus(other)

fun LinkedList<Any?>.p(predicate: (Any?) -> Boolean) {
    removeAll(predicate)
}

/**
 * Does nothing on an empty list.
 */
fun ArrayList<Any?>.q() {
    removeLastOrNull()
}

fun <T : Enum<T>> EnumSet<T>.r(predicate: (T) -> Boolean) {
    retainAll(predicate)
}

/**
 * Returns a new sorted list and leaves the receiver unchanged.
 */
fun <T> ArrayList<T>.s(comparator: Comparator<in T>): List<T> =
    sortedWith(comparator)

/**
 * Pairs are formed by position and stop at the shorter list's length.
 */
fun List<Any?>.t(other: ArrayList<Any?>): List<Pair<Any?, Any?>> =
    zip(other)
