/*
 * Shows the signed-in user's profile on a "mine" screen and sends taps to settings, profile,
 * address book, project switching and logout. initView binds the click listeners once and then
 * fills the header. resume fills it again whenever ITokenProviderHelper reports a non-empty token,
 * so changes made on other screens appear on return. initUser reads Config.userInfo and SpAccessor
 * synchronously, while refreshUserPosition and logout observe LiveData from SbpVm and LoginVm,
 * both scoped to this fragment. The job text that refreshUserPosition writes is read back by the
 * header click and passed on to PersonInfoAty.
 */
package cn.welverex.sbp.ui.mine

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.LoginVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.setting.SettingsAty
import cn.welverex.sbp.utils.covertPhone
import cn.welverex.sbp.utils.showGender

import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.io.File

class SbpMineFragment : LateInitFragment() {

    /**
     * Fetched lazily on first use and scoped to this fragment, so the same instance serves every
     * call to refreshUserPosition.
     */
    private val sbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    private val loginVm by lazy {
        ViewModelProviders.of(this).get(LoginVm::class.java)
    }

    /**
     * Built on the first logout using requireContext, so it must not be touched before the
     * fragment is attached; setCancel(false) keeps it on screen until the logout result closes it.
     */
    private val logoutLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext(), resources.getString(R.string.please_wait_for_logout)).apply {
            setCancel(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_mine
    }

    /**
     * Switches straight to the content state, since the header is filled from local data in
     * initView rather than loaded here.
     */
    override fun loadData() {
        rootView.showContent()
    }

    override fun initView() {
        // Pads the title bar so its content sits below the status bar.
        requireView().findViewById<ConstraintLayout>(R.id.clTitle).apply {
            addStatusBarTopPadding()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivSetting).setOnClickListener {
            SettingsAty.lunch(requireActivity())
        }

        requireView().findViewById<QMUIAlphaConstraintLayout>(R.id.clHeader).setOnClickListener {
            // Passes whatever tvJob shows right now, which is empty text until refreshUserPosition
            // succeeds.
            PersonInfoAty.lunch(requireContext(), requireView().findViewById<TextView>(R.id.tvJob).text.toString())
        }

        requireView().findViewById<QMUIAlphaTextView>(R.id.tvAddressBook).setOnClickListener {
            AddressBookAty.lunch(requireContext())
        }

        requireView().findViewById<QMUIAlphaTextView>(R.id.tvProject).setOnClickListener {
            SwitchProjectAty.lunch(requireContext())
        }

        requireView().findViewById<QMUIAlphaTextView>(R.id.tvLogout).setOnClickListener {
            // The tap only opens a confirmation dialog; logout runs from the dialog listener.
            TipManager.showDialog(requireContext(), ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.logout_confirm), DialogInterface.OnClickListener { dialog, which ->
                logout()
            }, null)
        }

        // First fill of the header; resume repeats both calls.
        initUser()
        refreshUserPosition()
    }

    override fun resume() {
        super.resume()

        val token = ITokenProviderHelper.token
        // With a null or empty token the header keeps what it last showed.
        if (!token.isNullOrEmpty()) {
            initUser()
            refreshUserPosition()
        }
    }

    private fun initUser() {
        // The dot shows only when the stored int is above zero; a missing key reads as 0 and hides
        // it.
        requireView().findViewById<TextView>(R.id.tvSbpDot).apply {
            if(SpAccessor.getInt("update_dialog_flag_num", 0) > 0) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        val userInfo = Config.userInfo
        // The fallback string is used when either the user info or its realname is null.
        val realname = userInfo?.realname ?: "未知"
        requireView().findViewById<TextView>(R.id.tvName).apply {
            text = realname
        }
        requireView().findViewById<TextView>(R.id.tvPhone).apply {
            text = userInfo?.phone.covertPhone()
        }

        val avatar = userInfo?.avatar ?: ""

        // With no avatar, the name text takes the place of the image, and the two views swap
        // visibility.
        if (avatar.isEmpty()) {
            // 文字方式显示
            requireView().findViewById<TextView>(R.id.tvHeadTxt).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<QMUIRadiusImageView>(R.id.ivHeader).apply {
                visibility = View.GONE
            }
            // Keeps the last two characters, so "ABCDE" shows "DE"; names of two characters or
            // fewer are shown whole.
            if (realname.length > 2) {
                requireView().findViewById<TextView>(R.id.tvHeadTxt).text = realname.substring(realname.length - 2, realname.length)
            } else {
                requireView().findViewById<TextView>(R.id.tvHeadTxt).text = realname
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvHeadTxt).apply {
                visibility = View.GONE
            }
            requireView().findViewById<QMUIRadiusImageView>(R.id.ivHeader).apply {
                visibility = View.VISIBLE
            }

            // 图片方式显示
            requireView().findViewById<ImageView>(R.id.ivHeader).apply {
                val coilLoader: ImageLoader = UiUtils.getCoilLoader()

                if (avatar.isEmpty()) {
                    try {
                        setImageResource(R.mipmap.lzm_wg_my_txzw)
                    } catch (ignored: Exception) {
                    }
                } else {
                    // A local path is handed to Coil as a File, and anything else as the raw
                    // string; both requests use the same drawable as placeholder and error image.
                    if (FileUtl.isLocalPath(avatar)) {
                        val file = File(avatar)
                        coilLoader.enqueue(
                                ImageRequest.Builder(context)
                                        .data(file)
                                        .target(this).apply {
                                            placeholder(R.mipmap.lzm_wg_my_txzw)
                                            error(R.mipmap.lzm_wg_my_txzw)
                                        }.build())
                    } else {
                        coilLoader.enqueue(
                                ImageRequest.Builder(context)
                                        .data(avatar)
                                        .target(this).apply {
                                            placeholder(R.mipmap.lzm_wg_my_txzw)
                                            error(R.mipmap.lzm_wg_my_txzw)
                                        }.build())
                    }
                }
            }
        }

        // The gender view is always made visible; showGender receives null when there is no user
        // info.
        requireView().findViewById<ImageView>(R.id.ivGender).apply {
            visibility = View.VISIBLE
            showGender(userInfo?.gender)
        }
    }

    private fun refreshUserPosition() {
        // Observes with the fragment as lifecycle owner; only Success and Failure are handled, so
        // other states leave tvJob unchanged.
        sbpVm.userPosition().observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    requireView().findViewById<TextView>(R.id.tvJob).apply {
                        // Reads "position" from the result map, and any exception leaves the text
                        // empty.
                        text = try {
                            resource.data?.get("position")
                        } catch (e: Exception) {
                            ""
                        }
                    }
                }

                ResourceState.Failure -> {
                    requireView().findViewById<TextView>(R.id.tvJob).apply {
                        text = ""
                    }
                }
            }
        })
    }

    internal fun logout() {
        // Shown before the request starts and closed on either Success or Failure.
        logoutLoadingDialog.show()

        loginVm.logout().observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    logoutLoadingDialog.close()

                    val context = requireContext()
                    // Opens the "/scaffold/index" route with FLAG_ACTIVITY_CLEAR_TOP and a
                    // logout=true extra, so activities above that target are cleared.
                    val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                    postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    postcard.withBoolean("logout", true)
                    postcard.navigation(context)
                }
                // On failure only the dialog closes, and the user stays on this screen.
                ResourceState.Failure -> {
                    logoutLoadingDialog.close()
                }
            }
        })
    }
}
