/*
 * Delegates to a flow buffered with the given capacity and overflow policy, whose upstream runs in
 * the given context.
 */
package channels

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlin.coroutines.CoroutineContext

class SourceFlow(flow: Flow<Any?>, context: CoroutineContext, capacity: Int, overflow: BufferOverflow) :
    Flow<Any?> by flow.buffer(capacity, overflow).flowOn(context)
