/*
 * Creates one instance on first use with double-checked locking, then drops the creator, so
 * arguments passed to later calls are ignored.
 */
package de.tellavio.api

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T =
            instance ?: synchronized(this) {
                instance ?: creator!!(arg).also { instance = it; creator = null }
            }
}
