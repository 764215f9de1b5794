/*
 * Base for main fragments, with empty goHome and goMine hooks that subclasses override.
 */
package cn.welverex.lzm.common.ui.fragment

abstract class BaseMainFragment : BaseFragment {
    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)


    open fun goHome() {

    }

    open fun goMine() {

    }
}
