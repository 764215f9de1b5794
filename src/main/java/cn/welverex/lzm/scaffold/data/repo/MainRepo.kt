/*
 * Builds LiveData streams of loading state for advertisement banners and the tab bar by
 * subclassing NetworkBoundResource. Ad pictures come only from the network. Tab data is fetched
 * through cacheService, then saved to SpAccessor as a JSON tab list plus two title colours. It is
 * read back from those keys, falling back to four built-in tabs when the stored list is empty or
 * cannot be parsed. Neither stream shows a toast on network errors.
 */
package cn.welverex.lzm.scaffold.data.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.data.bean.Tabbars
import cn.welverex.lzm.scaffold.data.bean.TitleColor
import cn.welverex.lzm.scaffold.data.service.MainService

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MainRepo {
    private val service = RetrofitManager.create(MainService::class.java)
    private val cacheService = RetrofitManager.createCacheService(MainService::class.java)
    /**
     * saveToCache and loadFromCache share this instance, so tabs are written and parsed the same
     * way.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * 广告图片
     */
    fun getAdPicture(type: Int): LiveData<Resource<List<BannerInfoEntity>>> {
        return object : NetworkBoundResource<List<BannerInfoEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<List<BannerInfoEntity>>> {
                return RetrofitManager.exec(service.getAdPicture(type))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    fun getTabData(shouldFetch: Boolean): LiveData<Resource<Tabbars>> {
        return object : NetworkBoundResource<Tabbars, Int>() {
            /**
             * The caller's flag alone decides whether to fetch; the cached Tabbars is ignored
             * here.
             */
            override fun shouldFetch(data: Tabbars?): Boolean {
                return shouldFetch
            }

            override fun loadFromNet(): LiveData<NetResp<Tabbars>> {
                return RetrofitManager.exec(cacheService.getTabData())
            }

            override fun saveToCache(response: NetResp<Tabbars>): Boolean {
                SpAccessor.put("main_tabbar", "")
                // The tabs are stored as a JSON array so loadFromCache can parse them back with a
                // TypeToken. response.data must be non-null, or the !! throws.
                SpAccessor.put("main_tabbar", gson.toJson(response.data!!.tabs))
                SpAccessor.put("title_act_color", response.data!!.titleColor.activated)
                SpAccessor.put("title_nor_color", response.data!!.titleColor.normal)
                return true
            }

            override fun loadFromCache(): LiveData<Tabbars?> {
                val data = MutableLiveData<Tabbars?>()
                val json = SpAccessor.getString("main_tabbar", "")
                var list: MutableList<TabItemInfo> =
                        if (json.isNullOrEmpty()) ArrayList() else try {
                            val type = object : TypeToken<List<TabItemInfo>>() {}.type
                            gson.fromJson<List<TabItemInfo>>(json, type).toMutableList()
                        } catch (e: Exception) {
                            ArrayList()
                        }
                // The defaults are ids 1001 to 1004, with titles from the tabbar_*_text keys or
                // the built-in fallbacks, and fixed unselected/selected icon names. The other
                // fields are empty, false or 0.
                if (list.isEmpty()) {
                    val tab1 = SpAccessor.getString("tabbar_first_text", "首页")
                    val tab2 = SpAccessor.getString("tabbar_secone_text", "商城")
                    val tab3 = SpAccessor.getString("tabbar_third_text", "发现")
                    val tab4 = SpAccessor.getString("tabbar_fourth_text", "我的")
                    val tab1Unselect = "tabbar_first_unselect"
                    val tab1Select = "tabbar_first_select"
                    val tab2Unselect = "tabbar_second_unselect"
                    val tab2Select = "tabbar_second_select"
                    val tab3Unselect = "tabbar_third_unselect"
                    val tab3Select = "tabbar_third_select"
                    val tab4Unselect = "tabbar_fourth_unselect"
                    val tab4Select = "tabbar_fourth_select"
                    list.add(TabItemInfo(1001, tab1, tab1Unselect, "",
                            tab1Select, "", TabItemInfo.PageData(""), false, 0))
                    list.add(TabItemInfo(1002, tab2, tab2Unselect, "",
                            tab2Select, "", TabItemInfo.PageData(""), false, 0))
                    list.add(TabItemInfo(1003, tab3, tab3Unselect, "",
                            tab3Select, "", TabItemInfo.PageData(""), false, 0))
                    list.add(TabItemInfo(1004, tab4, tab4Unselect, "",
                            tab4Select, "", TabItemInfo.PageData(""), false, 0))
                }
                val norCol = SpAccessor.getString("title_nor_color", "")
                val actCol = SpAccessor.getString("title_act_color", "")
                // Both colours must be non-empty to be used. For example, if normal is saved but
                // activated is empty, the default TitleColor() replaces both.
                val colorInfo = TitleColor().let { if (norCol.isNotEmpty() && actCol.isNotEmpty()) TitleColor(norCol, actCol) else it }
                // This assignment uses setValue, which LiveData only allows on the main thread.
                data.value = Tabbars(colorInfo, list)
                return data
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
}
