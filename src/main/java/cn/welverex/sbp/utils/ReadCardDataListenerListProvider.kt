/*
 * Returns a new, empty CopyOnWriteArrayList of card-data listeners on each call, so listeners can
 * be added while the list is being iterated.
 */
package cn.welverex.sbp.utils

import java.util.concurrent.CopyOnWriteArrayList

internal object ReadCardDataListenerListProvider : () -> CopyOnWriteArrayList<ReadCardDataListener> {

    override fun invoke(): CopyOnWriteArrayList<ReadCardDataListener> = CopyOnWriteArrayList()
}
