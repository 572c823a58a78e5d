package operators

import flow.ValueCollector
import flow.ValueFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * The kind picks the operator: 6 onStart (a the action, b the upstream), 7 dropWhile and
 * 8 takeWhile (a the upstream, b the predicate).
 */
@Suppress("UNCHECKED_CAST")
class OperatorFlow(kind: Int, a: Any, b: Any) : ValueFlow by when (kind) {
    6 -> (b as ValueFlow).onStart(a as suspend ValueCollector.() -> Unit)
    7 -> (a as ValueFlow).dropWhile(b as suspend (Any?) -> Boolean)
    else -> (a as ValueFlow).takeWhile(b as suspend (Any?) -> Boolean)
}
