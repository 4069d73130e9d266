/*
 * Provides static helpers that mostly join a prefix, numbers and suffixes into a String or
 * StringBuilder. A few others read labelled values from a CAVLCReader, build a protobuf
 * FieldDescriptor, map a float linearly, index a list from its end, restore a Canvas or write a
 * debug log. The helpers keep no state and do not call each other. Helpers that take a
 * StringBuilder append to the caller's instance, so the appended text stays in it after the call
 * returns.
 */
package _COROUTINE

import android.graphics.Canvas
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.googlecode.mp4parser.RequiresParseDetailAspect
import com.googlecode.mp4parser.h264.read.CAVLCReader

import kotlin.jvm.internal.InlineMarker

import org.aspectj.lang.JoinPoint

/**
 * Small string-building and helper routines shared by several call sites.
 */
abstract class a_2 {
    companion object {
        /**
         * The label passed to readBool is the concatenation of prefix, index and suffix; a null
         * suffix is rendered as the text "null" by the string template.
         */
        @JvmStatic
        fun A(prefix: String, index: Int, suffix: String?, reader: CAVLCReader): Boolean =
            reader.readBool("$prefix$index$suffix")

        /**
         * String?.plus turns a null prefix or middle into "null", so B(null, "x", t) tests whether
         * t starts with "nullx".
         */
        @JvmStatic
        fun B(prefix: String?, middle: String?, text: String): Boolean =
            text.startsWith(prefix + middle)

        @JvmStatic
        fun C(prefix: String?, suffix: String?): String = prefix + suffix

        @JvmStatic
        fun D(prefix: String, middle: String?, suffix: String?): String =
            StringBuilder(prefix).append(middle).append(suffix).toString()

        /**
         * Maps value from one linear scale to another, e.g. value 5, base 1, scale 2, offset 3
         * gives (5 - 1) * 2 + 3 = 11.
         */
        @JvmStatic
        fun a(value: Float, base: Float, scale: Float, offset: Float): Float =
            (value - base) * scale + offset

        @JvmStatic
        fun b(prefix: String, index: Int, suffix: String?, reader: CAVLCReader): Int =
            reader.readUE("$prefix$index$suffix")

        /**
         * The tag is wrapped in an AtProtobuf property and attached to the caller's builder before
         * the descriptor is built.
         */
        @JvmStatic
        fun c(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor =
            builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()

        /**
         * Counts from the end, so index 1 returns the last element and, for size 5 with index 2,
         * element 3; index 0 or above size throws IndexOutOfBoundsException.
         */
        @JvmStatic
        fun d(list: ArrayList<*>, index: Int): Any? =
            list[list.size - index]

        @JvmStatic
        fun e(value: Int, text: String): String =
            StringBuilder(text).append(value).toString()

        @JvmStatic
        fun f(value: Int, prefix: String, suffix: String?): String =
            StringBuilder(prefix).append(value).append(suffix).toString()

        @JvmStatic
        fun g(value: Int, prefix: String, suffix: String?, index: Int): String =
            StringBuilder(prefix).append(value).append(suffix).append(index).toString()

        /**
         * Mutates the caller's builder and returns its whole contents, not just the appended part.
         */
        @JvmStatic
        fun h(view: RecyclerView, builder: StringBuilder): String {
            builder.append(view.x())
            return builder.toString()
        }

        @JvmStatic
        fun i(value: Class<*>?, prefix: String): String =
            StringBuilder(prefix).append(value).toString()

        @JvmStatic
        fun j(value: Any?, prefix: String): String =
            StringBuilder(prefix).append(value).toString()

        @JvmStatic
        fun k(prefix: String, value: Long): String =
            StringBuilder(prefix).append(value).toString()

        @JvmStatic
        fun l(prefix: String, fragment: Fragment?, suffix: String?): String =
            StringBuilder(prefix).append(fragment).append(suffix).toString()

        @JvmStatic
        fun m(text: String, suffix: String?): String =
            StringBuilder(text).append(suffix).toString()

        @JvmStatic
        fun n(prefix: String?, middle: String?, suffix: String?): String =
            prefix + middle + suffix

        @JvmStatic
        fun o(builder: StringBuilder, value: Int, suffix: Char): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        /**
         * Despite its name, prefix is appended after value, so a builder holding "a" with prefix
         * "b" and value 4 yields "a4b".
         */
        @JvmStatic
        fun p(builder: StringBuilder, prefix: String?, value: Int): String {
            builder.append(value)
            builder.append(prefix)
            return builder.toString()
        }

        @JvmStatic
        fun q(builder: StringBuilder, prefix: String?, suffix: String?): String {
            builder.append(prefix)
            builder.append(suffix)
            return builder.toString()
        }

        /**
         * Returns the builder unfinished so callers can keep appending, e.g. r(3, 7, "a", "-",
         * "!") holds "a3-7!".
         */
        @JvmStatic
        fun r(
            value: Int,
            index: Int,
            prefix: String,
            middle: String?,
            suffix: String?
        ): StringBuilder =
            StringBuilder(prefix).append(value).append(middle).append(index).append(suffix)

        @JvmStatic
        fun s(value: Int, prefix: String, suffix: String?): StringBuilder =
            StringBuilder(prefix).append(value).append(suffix)

        @JvmStatic
        fun t(prefix: String?): StringBuilder =
            StringBuilder().append(prefix)

        @JvmStatic
        fun u(prefix: String?, suffix: String?): StringBuilder =
            StringBuilder().append(prefix).append(suffix)

        @JvmStatic
        fun v(prefix: String, middle: String?, suffix: String?): StringBuilder =
            StringBuilder(prefix).append(middle).append(suffix)

        /**
         * The aspect's before advice runs with the join point first, and only then is the new
         * builder created.
         */
        @JvmStatic
        fun w(point: JoinPoint?, prefix: String): StringBuilder {
            RequiresParseDetailAspect.aspectOf().before(point)
            return StringBuilder(prefix)
        }

        /**
         * Any list already stored under key is replaced; the returned list is the same instance
         * held by the map, so filling it fills the map entry.
         */
        @JvmStatic
        fun x(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            map[key] = list
            return list
        }

        /**
         * Restores the canvas to saveCount between the finally markers with the given ids.
         */
        @JvmStatic
        fun y(id: Int, canvas: Canvas, saveCount: Int, endId: Int) {
            InlineMarker.finallyStart(id)
            canvas.restoreToCount(saveCount)
            InlineMarker.finallyEnd(endId)
        }

        /**
         * The message is prefix followed by value, e.g. prefix "size=" and value 3 logs "size=3"
         * under tag.
         */
        @JvmStatic
        fun z(value: Int, prefix: String, tag: String?) {
            Log.d(tag, StringBuilder(prefix).append(value).toString())
        }
    }
}
