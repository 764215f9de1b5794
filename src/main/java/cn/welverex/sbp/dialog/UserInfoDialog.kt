/*
 * A bottom dialog that loads one user's details through the view model and shows them in a status
 * layout that switches between loading, error and content views. The root layout is built lazily
 * in code and returned from onCreateView. Its loadData and initView hooks call back into this
 * class. Callers open it with show(manager, tag, userId) so that the id is set before loading. A
 * successful non-null result is stored in userInfo, and refreshData then writes it to the views.
 */
package cn.welverex.sbp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.showGender

import kotlinx.android.synthetic.main.sbp_dialog_user_info.*

class UserInfoDialog : MyBottomDialog() {

    // No layout resource id is given here, because onCreateView returns rootView, which is built
    // in code.
    override fun getLayoutId(): Int = -1

    // The view model is scoped to this dialog fragment, so it lives as long as the fragment does.
    private val sbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }
    private var userInfo: TicketUserInfo? = null
    private val rootView: MultipleStatusLayout by lazy {
        MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(R.layout.sbp_dialog_user_info)
            loadData = {
                loadData()
            }
            initView = {
                initView()
            }
            useDefaultLoadingView(requireContext())
            useDefaultErrorView(requireContext())
            showLoading(true, 200, true, true)
            apply {
                setBackgroundResource(R.drawable.bg_white_20dp_only_top)
                // The height uses integer division before multiplying. For example, a screen 2000
                // px high gives 2000 / 3 = 666, and 666 * 2 = 1332 px.
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        requireContext().getScreenHeight() / 3 * 2)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView
    }

    // Empty until show(manager, tag, userId) sets it, so opening through the plain show() loads an
    // empty id. It is saved with the dialog's state, so a rebuilt dialog loads the same user.
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("user_id")?.let { userId = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("user_id", userId)
    }

    internal fun loadData() {
        // The fragment is the lifecycle owner, so updates stop when the fragment is destroyed. A
        // state other than Success or Failure leaves the layout as it is.
        sbpVm.ticketUserInfo(userId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // A success that carries no data is shown the same way as a failure.
                    if (it.data == null) {
                        rootView.showError()
                    } else {
                        // userInfo must be set before refreshData runs, because refreshData reads
                        // only this field.
                        userInfo = it.data
                        rootView.showContent()
                        refreshData()
                    }
                }
                ResourceState.Failure -> {
                    rootView.showError()
                }
            }
        })
    }

    internal fun initView() {
        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // A tap does nothing until a load has succeeded, since userInfo is null before then.
        ivCall.setOnClickListener {
            userInfo?.let {
                TipManager.callPhone(requireContext(), it.phone)
            }
        }
    }


    private fun refreshData() {
        userInfo?.let {
            viewHeader.bind(it.avatar, it.realname)
            tvCompany.text = getShow(it.companyName)
            tvName.text = getShow(it.realname)
            tvPhone.text = getShow(it.phone)
            // The call button is shown only when there is a phone number to dial.
            if (!it.phone.isNullOrEmpty()) ivCall.visibility = View.VISIBLE
            else ivCall.visibility = View.GONE

            //项目16不显示部门
            if (Config.lastProjectId == 16) {
                tvDepartTitle.visibility = View.GONE
                tvDepart.visibility = View.GONE
            } else {
                tvDepartTitle.visibility = View.VISIBLE
                tvDepart.visibility = View.VISIBLE
            }
            // The department text is filled in even when its views are hidden.
            tvDepart.text = getShow(it.departmentName)
            tvJob.text = getShow(it.position)
            ivGender.showGender(it.gender, 2)
        }
    }

    // Null, empty or whitespace-only values are replaced with a fixed placeholder, so no field is
    // left blank.
    private fun getShow(value: String?): String? {
        if (value.isNullOrBlank()) {
            return "暂无"
        }
        return value
    }

    // The id is set before super.show, so both the saved state and the first load see it.
    fun show(manager: FragmentManager, tag: String?, userId: String) {
        this.userId = userId
        super.show(manager, tag)
    }
}
