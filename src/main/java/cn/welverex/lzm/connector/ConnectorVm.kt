/*
 * ViewModel that passes SDW login calls straight through to one ConnectorRepository.
 */
package cn.welverex.lzm.connector

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource

public class ConnectorVm : ViewModel() {
    /**
     * Created on first use, then reused for the ViewModel's lifetime.
     */
    private val repo: ConnectorRepository by lazy { ConnectorRepository() }

    /**
     * SDW登录
     */
    public fun sdwLogin(): LiveData<Resource<Map<String, String>>> {
        // Returns a new LiveData per call, so observers must observe the instance each call
        // returns.
        return repo.sdwLogin()
    }

    /**
     * SDW登录日志
     */
    public fun sdwLoginLog(): LiveData<Resource<Any>> {
        return repo.sdwLoginLog()
    }
}
