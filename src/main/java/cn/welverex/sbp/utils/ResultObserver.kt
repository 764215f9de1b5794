/*
 * Shorthand for an observer of a Resource-wrapped Map<String, Boolean> result.
 */
package cn.welverex.sbp.utils

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource

typealias ResultObserver = Observer<Resource<Map<String, Boolean>>>
