/*
 * Exposes the home-screen queries to the UI layer by delegating each call to one IndexRepo. It
 * fixes the request values that the screen does not choose. useNet and useCache default to true
 * and pass straight through.
 */
package cn.welverex.lzm.connector.menu.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

/**
 * Fixed values: the home menu uses groupType 10 and the "more" page uses 20, and recommendations
 * use type 10. Activities and news always request page 1; activities default to 3 items, and news
 * is fixed at 3.
 */
class IndexVm : ViewModel(){

    /**
     * Created with the ViewModel and never replaced. It holds no results, so each call here
     * returns LiveData from a fresh resource object.
     */
    private val indexRepo = IndexRepo()

    /**
     * The only method that lets the caller choose the request value; type is forwarded unchanged
     * as the banner query.
     */
    fun getTopBanner(type: Int, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<List<BannerInfoEntity>?>> = indexRepo.getTopBanner(type, useNet, useCache)

    //首页菜单
    fun getIndexMenus(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<MenuGroup>?>>> = indexRepo.getMenus(10, useNet, useCache)

    //更多
    fun getIndexHomeMenus(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<MenuGroup>?>>> = indexRepo.getMenus(20, useNet, useCache)

    /**
     * 公告
     */
    fun getNotices(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<Notice>?>?>> = indexRepo.getNotices(useNet, useCache)

    /**
     * 推荐商品
     */
    fun getRecommend(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<GoodsGroup>?>?>> = indexRepo.getRecommend(10, useNet, useCache)

    /**
     * 获取业态活动列表
     */
    fun getParkActivity(pageSize: Int = 3, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<ListResponse<ParkActivity>?>> =
            indexRepo.getParkActivity(1, pageSize, useNet, useCache)

    /**
     * 获取业态咨询列表
     */
    fun getIndexNews(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<ListResponse<ParkNews>?>> =
            indexRepo.getNews(1, 3, useNet, useCache)

    /**
     * Returns untyped values, so the screen must cast each map entry to the type it expects.
     */
    fun getUnionService(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, Any>?>> =
            indexRepo.getUnionService(useNet, useCache)


}
