/*
 * Drives the address editor and the form's address field through real views under Robolectric,
 * against the local backend that Host starts. Before each test, start() starts the backend, marks
 * the protocols agreed, then logs in and saves the token from the answer through
 * ITokenProviderHelper. Each test opens its screen through ARouter from a set-up
 * ScanInvalidActivity and taps through the building, floor and room picker, which it finds among
 * all window roots. It then checks what the screen shows and what the backend kept, read back
 * through AddressService or the backend's formRecords query.
 */
package com.welverex.lzm.ts

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.IAddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.sbp.Host
import com.google.gson.Gson
import com.welverex.lzm.ts.ui.EditAddressActivity
import com.welverex.lzm.ts.ui.FormActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Jobs of the ts addresses with the backend stand-in: the address editor and the form's address field. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddressJobsTest {

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // Comes after startBackend because it posts to that backend.
        logIn()
    }

    /** Logs in as staff user 4, whose address and project no other test changes. */
    private fun logIn() {
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/tenant/v1/users/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"phone":"13800000003","password":"123456"}""".toByteArray()) }
        val answer = connection.inputStream.reader().readText()
        // The pattern needs one space after the colon and lower-case hex, so {"token": "a1b2"}
        // gives a1b2. Any other shape makes find return null, and !! then fails the test.
        ITokenProviderHelper.saveToken(Regex("\"token\": \"([0-9a-f]+)\"").find(answer)!!.groupValues[1])
    }

    /** Lets the picker's popup window lay out (its frames run on the main looper's clock). */
    private fun frames() {
        Host.settle(300)
        // Moves the main looper's clock on by 100 ms and runs every message due in that time, such
        // as the popup's layout and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The views of the windows on screen, the popups included. */
    private fun windows(): List<View> {
        // WindowManagerGlobal is not public API, so its instance and view roots are reached by
        // reflection. Every root counts, popup windows included, which the activity's own view
        // tree does not hold.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val names = global.javaClass.getMethod("getViewRootNames").invoke(global) as Array<*>
        val rootOf = global.javaClass.getMethod("getRootView", String::class.java)
        return names.mapNotNull { rootOf.invoke(global, it) as View? }
    }

    /**
     * Null once no shown window holds the pager, which is how the editor test checks that the
     * picker closed.
     */
    private fun pickerPager(): ViewPager? =
        windows().mapNotNull { it.findViewById<ViewPager>(R.id.address_pager) }.firstOrNull { it.isShown }

    /** Taps the row with that text in the building/floor/room picker. */
    private fun pick(text: String) {
        frames()
        // fail throws, so the return is never reached and only lets the elvis branch type-check.
        val pager = pickerPager() ?: return fail("the picker is not shown")
        // Each page of the pager is searched for its lv_address list; a page without one is
        // skipped.
        for (list in (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<ListView>(R.id.lv_address) }) {
            val rows = list.adapter ?: continue
            for (i in 0 until rows.count) {
                // Rows match on IAddressInfo.text, and the first match in page order is tapped.
                if ((rows.getItem(i) as IAddressInfo).text == text) {
                    // performItemClick takes the child view counted from the first visible row:
                    // with firstVisiblePosition 2 and a match at i = 5, child 3 is passed.
                    list.performItemClick(list.getChildAt(i - list.firstVisiblePosition), i, i.toLong())
                    // Lets the next page, or the closing popup, lay out before the next pick looks
                    // for rows.
                    frames()
                    return
                }
            }
        }
        fail("no row $text in the picker")
    }

    /** Opens the editor as the ChooseAddress widget does. */
    private fun openEditor(saved: AddressInfo?): EditAddressActivity {
        // setup() drives this activity to resumed, so it can serve as the activity that starts the
        // editor.
        val from = Robolectric.buildActivity(ScanInvalidActivity::class.java, Intent().putExtra("msg", "x")).setup().get()
        // Gson writes a null address as the text null, which is what a first-time open passes in
        // the address extra.
        ARouterUtil.navigation(from, "/ts/EditAddressActivity", 273) { withString("address", Gson().toJson(saved)) }
        // The cast fails the test if Host.follow returns anything other than the editor.
        return Host.follow(from) as EditAddressActivity
    }

    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        // observeForever needs no lifecycle owner and gets the current value at once if there is
        // one, then each later value.
        observeForever { last = it }
        val end = System.currentTimeMillis() + 5000
        // Stops at the first value whose state is not Loading. After 5 s of wall time it returns
        // the last value even if that is Loading, and last!! throws if no value came at all.
        while ((last == null || last!!.state == cn.welverex.lzm.common.data.ResourceState.Loading) && System.currentTimeMillis() < end) Host.settle(100)
        return last!!
    }

    private fun savedAddress(): AddressInfo =
        (ARouterUtil.navigation("/ts/AddressServiceImpl") as AddressService).getAddressInfo().await().data!!

    @Test
    fun theEditorPicksBuildingFloorAndRoomAndSavesTheAddress() {
        val editor = openEditor(null)
        // Tapping the address field opens the picker; each pick below moves it to the next level.
        editor.findViewById<EditText>(R.id.etAddress).performClick()
        pick("1号楼")
        pick("3层")
        pick("302室")
        assertEquals("1号楼3层302室", editor.findViewById<EditText>(R.id.etAddress).text.toString())
        // Picking the room closes the picker and fills the field with the three texts joined.
        assertTrue(pickerPager() == null)

        editor.findViewById<EditText>(R.id.etReceiverName).setText("赵六")
        editor.findViewById<EditText>(R.id.etPhone).setText("13800000003")
        editor.findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        val saved = savedAddress()
        assertEquals("1号楼3层302室", saved.address)
        // List equality compares element by element with equals, so the types matter too: the
        // building and floor ids must be Ints and doorplateId must be a String.
        assertEquals(listOf(1, 103, "10302", "赵六"), listOf(saved.buildingId, saved.floorId, saved.doorplateId, saved.userName))

        // Opened again with the saved address, as the widget passes it, the editor shows it.
        val again = openEditor(saved)
        assertTrue(Host.visibleText(again).containsAll(listOf("赵六", "13800000003", "1号楼3层302室")))
    }

    @Test
    fun theEditorRefusesAnIncompleteAddressAndTheStandInAWrongPhone() {
        val editor = openEditor(null)
        editor.findViewById<EditText>(R.id.etReceiverName).setText("李四")
        // Phone and address are still empty here, so confirming raises the incomplete-information
        // dialog instead of saving.
        editor.findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle(500)
        assertTrue(Host.visibleText(editor).contains("信息不完整"))
        // The dialog is dismissed before the picker is opened below.
        Host.topDialog()!!.dismiss()

        editor.findViewById<EditText>(R.id.etAddress).performClick()
        pick("2号楼")
        pick("1层")
        pick("101室")
        // Five digits, so the check that runs after the address is complete refuses the phone with
        // a toast.
        editor.findViewById<EditText>(R.id.etPhone).setText("12345")
        editor.findViewById<View>(R.id.tvConfirm).performClick()
        Host.settle()
        // showedCustomToast matches a custom toast whose tvContent view holds this text.
        assertTrue(ShadowToast.showedCustomToast("请输入正确的手机号", R.id.tvContent))
        assertFalse(editor.isFinishing)
        // The name typed here never reached the backend, because neither confirm saved anything.
        assertTrue(savedAddress().userName != "李四")
    }

    @Test
    fun theFormsAddressFieldIsPickedAndSent() {
        val from = Robolectric.buildActivity(ScanInvalidActivity::class.java, Intent().putExtra("msg", "x")).setup().get()
        // Template 2 is the one whose records are queried at the end through templateKey=2.
        RouterJumpUtil.onJump(from, RouterJumpUtil.TS_FORM, JumpEntity(jumpCode = RouterJumpUtil.TS_FORM, id = 2))
        val form = Host.follow(from) as FormActivity
        Host.settle()
        assertTrue(Host.visibleText(form).containsAll(listOf("*物品", "*送达地址")))

        val rows = form.findViewById<RecyclerView>(R.id.rvForm)
        val goods = rows.getChildAt(0).findViewById<EditText>(R.id.etValue)
        goods.requestFocus()
        goods.setText("文件")
        // The second row is the address field, and tapping it opens the same picker the editor
        // uses.
        rows.getChildAt(1).performClick()
        pick("2号楼")
        pick("1层")
        pick("101室")
        assertTrue(Host.visibleText(form).contains("2号楼1层101室"))

        form.findViewById<Button>(R.id.btnSubmit).performClick()
        Host.settle()
        assertTrue(ShadowToast.showedCustomToast("提交成功", R.id.tvContent))
        // Reads the stored submissions for template 2 straight from the backend, to show the
        // picked address was sent.
        val records = URL("http://127.0.0.1:${Host.BACKEND_PORT}/_stub/formRecords?templateKey=2").readText()
        assertTrue(records.contains("2号楼1层101室"))
    }
}
