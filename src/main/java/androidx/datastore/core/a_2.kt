package androidx.datastore.core

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.android.HandlerContext

/**
 * Disposable handle for two kinds of registration: kind 0 unregisters a file observer
 * callback for a file name, any other kind removes a callback posted to a handler.
 */
class a_2(
    @JvmField val a: Int,
    @JvmField val b: Any?,
    @JvmField val c: Any?
) : DisposableHandle {

    /**
     * Kind 0 expects b to be the file name and c the callback. Other kinds expect a HandlerContext
     * and a Runnable.
     */
    override fun dispose() {
        when (a) {
            0 -> {
                val fileName = b as String?
                val observer = c as Function1<*, *>
                // Removal and the empty check share one lock so a callback added at the same time
                // cannot land on an observer that is being dropped.
                synchronized(MulticastFileObserver.c) {
                    val companion = MulticastFileObserver.Companion
                    val fileObserver = companion.fileObservers.get(fileName)
                    // Disposing twice, or after the observer is gone, does nothing.
                    if (fileObserver != null) {
                        fileObserver.b.remove(observer)
                        // Stop watching once the last callback is gone
                        if (fileObserver.b.isEmpty()) {
                            companion.fileObservers.remove(fileName)
                            fileObserver.stopWatching()
                        }
                    }
                }
            }
            else -> (b as HandlerContext).b.removeCallbacks(c as Runnable)
        }
    }
}
