package transforms

import app.store.StoreData
import app.store.StoreError
import flow.ValueFlow
import kotlinx.coroutines.flow.map

/** Index 12 maps store states to their values; an error state throws its error. */
class IndexedFlow(flow: ValueFlow, val index: Int) : ValueFlow by flow.map({
    if (it is StoreError) throw it.error
    (it as StoreData).value
})
