/*
 * Holds compile-time route strings under /scaffold/ for screens and implementation classes, with
 * no state.
 */
package cn.welverex.lzm.common.route

/**
 * 项目基础框架 Module
 */
object ScaffoldPath {

    /**
     * 项目引导页面
     */
    const val GUIDE_PAGE = "/scaffold/GuideActivity"

    /**
     * App主页面
     */
    const val MAIN_PAGE = "/scaffold/index"

    /**
     * Its value sits in the /scaffold/ group despite the MINE prefix in its name.
     */
    const val MINE_UPDATE_REMIND = "/scaffold/UpdateRemindActivity"


    /**========== 组件化注入实现路由 ==========*/

    const val FEATURE_CONFIG_SERVICE_DEFAULT_IMPL = "/scaffold/FeatureConfigServiceDefaultImpl"

    /**
     * Names a default implementation rather than a screen.
     */
    const val START_UP_CONFIG_DEFAULT_IMPL = "/scaffold/StartUpConfigDefaultImpl"

    /**
     * app更新接口实现类
     */
    const val UPDATE = "/scaffold/update"


}
