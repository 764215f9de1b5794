/*
 * Runs a single request as LiveData of Resource. It starts at Loading, optionally shows cached
 * data first, then fetches from the network and publishes Success or Failure. On failure it also
 * acts on the reply's actionType: it may close the top activity, show a toast or dialog, or route
 * to the update or error pages. The constructor already calls useCache, loadFromCache and possibly
 * shouldFetch and loadFromNet, so overrides must not rely on subclass properties that the subclass
 * initialises itself.
 */
package cn.welverex.lzm.common.data

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast

/**
 * A generic class that can provide a resource backed by both a local cache and the network.
 *
 * @param <ResultType>
 * @param <RequestType>
 */
abstract class NetworkBoundResource<ResultType, RequestType> @MainThread constructor() {

    /**
     * Single output stream; sources are added to it and removed from it as the flow moves from
     * cache to network to the reloaded cache.
     */
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        val dbSource: LiveData<ResultType?>
        // Loading is set before any source is attached, so observers see it first.
        result.value = Resource.loading(null)
        if (useCache()) {
            dbSource = loadFromCache()

            // Each cache emission shows non-null data and then starts a fetch; with the default
            // loadFromCache the value is null, so nothing is shown and the fetch starts at once.
            @Suppress("ConstantConditionIf")
            result.addSource(dbSource) { data ->
                if (data != null) {
                    setValue(Resource.success(data, "success"))
                }
                fetchFromNetwork(dbSource, data)
            }
        } else {
            // With caching off, shouldFetch receives null and the request starts inside the
            // constructor.
            fetchFromNetwork(null, null)
        }
    }

    @MainThread
    internal fun setValue(newValue: Resource<ResultType>?) {
        // Data-class equality means an identical Resource does not notify observers again.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType?>?, cacheData: ResultType?) {
        if (!shouldFetch(cacheData)) {
            return
        }

        val apiResponse = loadFromNet()
        result.addSource(apiResponse) { response: NetResp<ResultType>? ->
            result.removeSource(apiResponse)
            if (dbSource != null) {
                result.removeSource(dbSource)
            }
            // A null response counts as a failure.
            if (response?.success() == true) {
                val data = processResponse(response)
                // A successful status with null processed data becomes Failure, carrying the body
                // code.
                if (data != null) {
                    if (useCache() && saveToCache(response)) {
                        // This reloaded cache source stays attached, so later cache changes keep
                        // publishing Success with this reply's message.
                        result.addSource(loadFromCache()) { newData ->
                            setValue(Resource.success(newData, response.message ?: ""))
                        }
                    } else {
                        setValue(Resource.success(data, response.message ?: ""))
                        // On success only an actionType of exactly 1 has an effect, and that
                        // effect is a toast; no page is closed.
                        if (response.actionType == FailureActionType.CLOSE_CURRENT_PAGE) {
                            BaseApp.instance().toast(response.message)
                        }
                    }
                } else {
                    setValue(Resource.error(response.message, data, response.code))
                    onFetchFailed()
                }
            } else {
                if (response == null) {
                    BaseApp.instance().toast(null as String?, null)
                } else {

                    // 关闭当前页面
                    if (response.actionType and FailureActionType.CLOSE_CURRENT_PAGE == FailureActionType.CLOSE_CURRENT_PAGE) {
                        // Bit 0 of actionType combines with the other codes; for example 5 closes
                        // the page and then, masked to 4, shows a dialog.
                        val activity = AppUtils.getTopActivity()
                        activity?.finish()
                    }
                    // 去掉关闭页面标志位后按类型处理
                    when (response.actionType and 0xFE) {
                        FailureActionType.SHOW_TOAST -> {
                            BaseApp.instance().toast(response.message, response.message)
                        }
                        FailureActionType.SHOW_DIALOG -> {
                            val topActivity = AppUtils.getTopActivity()
                            topActivity?.let {
                                TipManager.showDialog(it, "提示", response.message)
                            }
                        }
                        FailureActionType.GO_UPDATE_PAGE -> {
                            ARouterUtil.navigation("/scaffold/UpdateRemindActivity")
                        }
                        FailureActionType.GO_RESOURCE_NOT_FOUND -> {
                            ARouterUtil.navigation(BaseApp.instance(), "/base/ErrorStatusActivity",
                                    "net_response_code", FailureActionType.GO_RESOURCE_NOT_FOUND)
                        }
                        FailureActionType.GO_SERVICE_MAINTAIN -> {
                            ARouterUtil.navigation(BaseApp.instance(), "/base/ErrorStatusActivity",
                                    "net_response_code", FailureActionType.GO_SERVICE_MAINTAIN)
                        }
                        else -> {
                            // Codes outside the table, including 0, toast only when toastNetError
                            // allows it and the message is not in filterNotToast.
                            if (toastNetError() && !filterNotToast().contains(response.message)) {
                                BaseApp.instance().toast(response.message)
                            }
                        }
                    }
                }
                // Every failure path ends here, after any side actions, with code 0 when there was
                // no reply.
                val message = response?.message ?: "数据请求出错，请稍后重试"
                setValue(Resource.error(message, null, response?.code ?: 0))
                onFetchFailed()
            }
        }
    }

    /**
     * Hook run after each published Failure, on both the null-data path and the failed-response
     * path.
     */
    protected open fun onFetchFailed() {

    }

    /**
     * Values flow only while this mediator has an active observer, because its sources are
     * attached through it.
     */
    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

    @WorkerThread
    protected open fun processResponse(response: NetResp<ResultType>): ResultType? {
        return response.data
    }

    @WorkerThread
    protected open fun saveToCache(item: NetResp<ResultType>): Boolean {
        return false
    }

    @Suppress("UNUSED_PARAMETER")
    @MainThread
    protected open fun shouldFetch(data: ResultType?): Boolean {
        return true
    }



    @MainThread
    protected open fun loadFromCache(): LiveData<ResultType?> {
        val data = MutableLiveData<ResultType?>()
        data.value = null
        return data
    }

    @MainThread
    protected abstract fun loadFromNet(): LiveData<NetResp<ResultType>>

    protected open fun toastNetError(): Boolean {
        // Returning false silences toasts only for unmapped failure codes.
        return true
    }

    protected open fun filterNotToast(): List<String> {
        // Messages listed here are not toasted for unmapped failure codes.
        return emptyList()
    }

    /**
     * Read in the constructor and again after each successful reply.
     */
    protected open fun useCache(): Boolean = true

}
