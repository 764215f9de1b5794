/*
 * Runs an app update check from an activity and, when the server offers an update URL, opens the
 * "/user/update" screen with the Update bean. checkUpdate reads the installed version name and
 * asks the activity-scoped SettingVm for upgrade data. It then observes the returned LiveData and
 * acts only on Success results. Two SpAccessor keys hold state across calls:
 * "update_dialog_flag_num" records whether an optional update is pending, and "update_dialog_flag"
 * stores the start of the last day the optional dialog was shown. The type argument decides
 * whether force and appearance rules apply.
 */
package cn.welverex.lzm.user.connector

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.update.AppUpdateService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.ui.vm.SettingVm

@Route(path = "/user/AppUpdateServiceImpl")
class AppUpdateServiceImpl : AppUpdateService {
    /**
     * type:区分在不同页面时启动的检查更新，在home页面时更新才会在home页面弹窗
     */
    override fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?) {
        // The version name is null when module info is unavailable; a null or empty value ends the
        // check before any network request.
        val currentVersion = AppUtils.getAppModuleInfo()?.verName
        if (currentVersion.isNullOrEmpty()) {
            if (toast) activity.toast(R.string.error_getting_current_version_information)
            return
        }
        // The view model is scoped to the activity, so repeated checks in the same activity share
        // one SettingVm instance.
        val model = ViewModelProviders.of(activity).get(SettingVm::class.java)
        // The observer is bound to the activity's lifecycle, so it gets no results after the
        // activity is destroyed.
        model.checkUpgrade(31, currentVersion, appearType).observe(activity, object : Observer<Resource<Update>> {
            override fun onChanged(it: Resource<Update>?) {
                // This runs again on every emission: results with missing version info or null
                // data are dropped, and any state other than Success is ignored below.
                if (AppUtils.getAppModuleInfo() == null || AppUtils.getAppModuleInfo()?.verName == null || it?.data == null) return
                when (it.state) {
                    ResourceState.Success -> {
                        val data = it.data!!
                        if (!TextUtils.isEmpty(data.url)) {
                            // A pending optional update is recorded for every type, including
                            // non-home types that open the screen at once.
                            if (data.isForce != 1) {
                                SpAccessor.put("update_dialog_flag_num", 1);
                            }
                            // Only "home" applies the force and appearType rules; any other type,
                            // including null, always opens the update screen.
                            if ("home" == type) {
                                // A forced update opens the screen with CLEAR_TASK and NEW_TASK,
                                // which clears the existing task so the update screen stands
                                // alone.
                                if (data.isForce == 1) {
                                    //强更
                                    ARouterUtil.aRouter.build("/user/update").withSerializable("update", it.data)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .withTransition(R.anim.fade_in, R.anim.fade_out).navigation(activity
                                                    ?: return)

                                } else {
                                    //选更
                                    if (data.appearType == 1) {
                                        // The default is 0, so on the first check it never equals
                                        // today's start time and the dialog is shown.
                                        val lastDay: Long = SpAccessor.getLong("update_dialog_flag", 0)//弹过窗口的最后一天
                                        //如果今天没弹过就弹窗口
                                        if (TimeUtil.getTodayStartTime() != lastDay) {
                                            // The day is stored before navigating, so later
                                            // emissions or checks on the same day are skipped. For
                                            // example, a second home check that day reads the same
                                            // start time and shows nothing.
                                            SpAccessor.put("update_dialog_flag", TimeUtil.getTodayStartTime())
                                            ARouterUtil.aRouter.build("/user/update").withSerializable("update", it.data)
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .withTransition(R.anim.fade_in, R.anim.fade_out).navigation(activity
                                                            ?: return);
                                        }
                                    }

                                }
                            } else {
                                // The non-home path ignores isForce and appearType and always
                                // shows the update screen when a URL exists.
                                ARouterUtil.aRouter.build("/user/update").withSerializable("update", it.data)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .withTransition(R.anim.fade_in, R.anim.fade_out).navigation(activity
                                                ?: return)
                            }
                        } else {
                            // An empty URL means there is no update, so the pending flag is reset
                            // to 0.
                            SpAccessor.put("update_dialog_flag_num", 0);
                            if (toast) {
                                activity.toast(R.string.update_tip)
                            }
                        }
                    }
                    else -> {

                    }
                }
            }

        })
    }

    override fun init(context: Context?) {
        //ignore
    }
}
