/*
 * Checks that the store's data emits the file text and rereads it on each message. It also checks
 * that collection completes when the scope is cancelled and that a missing file throws IOException
 * to the collector.
 */
package app.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.io.IOException

class StoreHolderTest {

    private val scope = CoroutineScope(Dispatchers.Default + Job())
    /**
     * JUnit makes a new instance for each test, so each test gets its own temp file and scope.
     */
    private val file = File.createTempFile("store", ".txt").apply { deleteOnExit() }

    @Test
    fun messagesRereadTheFileUntilTheScopeIsCancelled() = runBlocking<Unit> { withTimeout(10_000) {
        file.writeText("a")
        val store = StoreHolder(file, scope)
        val values = Channel<Any?>(Channel.UNLIMITED)
        launch {
            store.data.collect { values.send(it) }
            values.close()
        }
        assertEquals("a", values.receive())
        // This reread still finds "a", which equals the last state, so no value should reach the
        // channel.
        store.messageQueue().send(Unit)
        // The delay lets the unchanged reread finish before the file changes. The next received
        // value must then be "b", not a repeated "a".
        delay(200)
        file.writeText("b")
        store.messageQueue().send(Unit)
        assertEquals("b", values.receive())
        // Cancelling completes the scope's Job, which sets StoreFinished; the collection then ends
        // and the launched coroutine closes values.
        scope.cancel()
        // An empty list means nothing was emitted after "b", StoreFinished included.
        assertEquals(emptyList<Any?>(), values.toList())
    } }

    @Test
    fun aMissingFileThrowsToTheCollector() {
        // readText on a deleted file throws FileNotFoundException, which is an IOException.
        file.delete()
        assertThrows(IOException::class.java) { runBlocking { StoreHolder(file, scope).data.collect {} } }
    }
}
