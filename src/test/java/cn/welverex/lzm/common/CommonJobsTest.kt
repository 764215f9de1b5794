/*
 * Covers the common package with the backend running: the pay dialog's listed methods and the
 * results of Alipay and a missing WeChat, how a failed NetworkBoundResource either opens an error
 * page or shows its message depending on its action type, and FileUtl's rule for local paths.
 */
package cn.welverex.lzm.common

import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.welverex.lzm.common.data.FailureActionType
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.payWithDialog
import cn.welverex.lzm.common.ui.ErrorStatusActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs of the common package: pay, the failure pages; the rule of local paths. (QR images: the scan test.) */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonJobsTest {

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    private fun screen(): FragmentActivity =
        Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!) as FragmentActivity

    @Test
    fun payListsTheConfiguredMethodsAndNeitherAlipayNorAMissingWeChatPays() {
        val activity = screen()
        val results = mutableListOf<Pair<Boolean, String?>>()
        val result = object : PayResult {
            override fun invoke(success: Boolean, parameters: PayParameters?, msg: String?, code: Int) {
                results.add(success to msg)
            }
        }
        // Each call opens a parking payment whose order succeeds as PayParameters("order-<id>"),
        // and checks that WeChat is listed before Alipay. It then clicks the row named by method
        // and waits a second.
        fun pay(method: String) {
            val dialog = payWithDialog<PayParameters>(activity, PayDialog.PARKING, { id, observer ->
                observer.onChanged(Resource.success(PayParameters("order-$id"), ""))
            }, result)
            Host.idle()
            val list = dialog.findViewById<ListView>(R.id.lvPaymentMethods)!!
            val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_name).text.toString() }
            assertEquals(listOf("微信支付", "支付宝支付"), names)
            val row = names.indexOf(method)
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
            Host.settle(1000)
        }

        pay("支付宝支付")
        // Alipay ends with one failure whose message is the pay_failed string.
        assertEquals(listOf(false to activity.getString(R.string.pay_failed)), results)

        pay("微信支付")
        // Without WeChat installed, only a tip is shown and no result is reported, so the list
        // still holds just the Alipay one.
        assertTrue(Host.visibleText(activity).contains(activity.getString(R.string.we_chat_not_install)))
        assertEquals(1, results.size)
    }

    /**
     * Skips the cache and answers at once with a failed NetResp carrying the given action type;
     * asLiveData exposes the outcome.
     */
    private fun failWith(actionType: Int): LiveData<Resource<String>> =
        object : NetworkBoundResource<String, String>() {
            override fun useCache() = false
            override fun loadFromNet(): LiveData<NetResp<String>> =
                MutableLiveData(NetResp("出错了", 500, null, 500, actionType))
        }.asLiveData()

    @Test
    fun aFailureOpensThePageOrShowsTheMessageItsActionTypeNames() {
        val activity = screen()
        // Cleared, so Host.follow picks up only the activity that the failure opens.
        shadowOf(Host.app).clearNextStartedActivities()

        // observeForever makes the LiveData active, which starts the resource; the observer itself
        // ignores the values.
        failWith(FailureActionType.GO_SERVICE_MAINTAIN).observeForever { }
        val page = Host.follow(activity)
        assertTrue(page is ErrorStatusActivity)
        assertTrue(Host.visibleText(page).contains("服务暂不可用，请稍后重试"))

        failWith(FailureActionType.GO_RESOURCE_NOT_FOUND).observeForever { }
        // Opened from the first error page, with the text for a missing resource.
        assertTrue(Host.visibleText(Host.follow(page)).contains("该内容飞到太空外了，看看其它内容吧"))

        // SHOW_DIALOG opens no page; the failure's own message appears on the current one.
        failWith(FailureActionType.SHOW_DIALOG).observeForever { }
        Host.idle()
        assertTrue(Host.visibleText(page).contains("出错了"))
    }

    @Test
    fun onlyFilePathsAndFileUrisCountAsLocal() {
        assertTrue(FileUtl.isLocalPath("/data/user/0/a.jpg"))
        assertTrue(FileUtl.isLocalPath("file:///sdcard/a.jpg"))
        assertFalse(FileUtl.isLocalPath("https://example.org/a.jpg"))
        assertFalse(FileUtl.isLocalPath(""))
    }
}
