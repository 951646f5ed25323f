package androidx.paging

import androidx.lifecycle.LiveData

/**
 * Stand-in for paging-runtime-ktx's `toLiveData`, which no registry here serves: the paged lists of
 * this factory, [pageSize] items a page, with [boundaryCallback] told when the stored items run out.
 */
fun <Key : Any, Value : Any> DataSource.Factory<Key, Value>.toLiveData(
    pageSize: Int,
    boundaryCallback: PagedList.BoundaryCallback<Value>? = null,
): LiveData<PagedList<Value>> = LivePagedListBuilder(this, pageSize).setBoundaryCallback(boundaryCallback).build()
