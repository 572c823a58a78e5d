package channels

import flow.ValueFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

typealias BufferedFlow = FusibleFlow<Any?>

// Overflow codes count from 1: 1 SUSPEND, 2 DROP_OLDEST, 3 DROP_LATEST.
object BufferedFlows {
    // Bit 1 of mask leaves the context at its default.
    fun fuse(flow: BufferedFlow, context: CoroutineContext?, capacity: Int, overflow: Int, mask: Int): ValueFlow =
        flow.fuse(if ((mask and 1) != 0) EmptyCoroutineContext else context!!, capacity, BufferOverflow.entries[overflow - 1])
}

class SourceFlow(flow: ValueFlow, context: CoroutineContext, capacity: Int, overflow: Int) :
    ValueFlow by flow.buffer(capacity, BufferOverflow.entries[overflow - 1]).flowOn(context)
