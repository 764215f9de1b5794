package cn.welverex.lzm.common.route

/**
 * 道闸的ARouter路由
 */
object EntrancePath {

    /**
     * 道闸页面入口对应的路由
     */
    const val ENTRANCE_GUARD_ENTRANCE = "/entrance/EntranceGuardActivity"

    // 道闸首页的Fragment
    const val ENTRANCE_GUARD_FRAGMENT = "/entrance/EntranceGuardFragment"

    /**
     * 车主须知页面
     */
    const val ENTRANCE_GUARD_INSTRUCTION = "/entrance/InstructionsActivity"
}
