/*
 * Robolectric tests that drive the dynamic form screen end to end against a backend that Host
 * starts locally. Each test logs in over HTTP to store a token, then routes a form jump from a
 * throwaway activity to open a template. It waits on Host.settle, fills or picks values in the
 * form's RecyclerView rows, submits, and checks the toast and whether the form finishes.
 */
package com.welverex.lzm.ts

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.sbp.Host
import com.welverex.lzm.ts.ui.FormActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Jobs of the ts module with the backend stand-in: the dynamic form. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TsJobsTest {

    @Before
    fun start() {
        Host.startBackend()
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
    }

    private fun logIn() {
        // Logs in as a fixed user on the local backend so that the form requests made later carry
        // a stored token.
        val connection = URL("http://127.0.0.1:${Host.BACKEND_PORT}/tenant/v1/users/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"phone":"13800000000","password":"123456"}""".toByteArray()) }
        // Reading inputStream sends the request, and HttpURLConnection throws here on an error
        // status, which fails the test before any form opens.
        val answer = connection.inputStream.reader().readText()
        // The regex needs exactly one space after the colon and a lowercase hex token; any other
        // response shape makes find return null, and the !! fails the test.
        ITokenProviderHelper.saveToken(Regex("\"token\": \"([0-9a-f]+)\"").find(answer)!!.groupValues[1])
    }

    /** Opens the form of a template the way a scanned form code does. */
    private fun openForm(id: Int): android.app.Activity {
        // The activity is built with a msg extra only so there is a live Context for
        // RouterJumpUtil to launch the TS_FORM jump from.
        val from = Robolectric.buildActivity(ScanInvalidActivity::class.java, Intent().putExtra("msg", "x")).setup().get()
        RouterJumpUtil.onJump(from, RouterJumpUtil.TS_FORM, JumpEntity(jumpCode = RouterJumpUtil.TS_FORM, id = id))
        return Host.follow(from)
    }

    @Test
    fun theFormJumpShowsTheTemplateAndSubmitsTheAnswers() {
        logIn()
        val form = openForm(1)
        assertTrue(form is FormActivity)
        Host.settle()
        // Both labels of template 1 must be on screen, and the first one carries the asterisk.
        assertTrue(Host.visibleText(form).containsAll(listOf("*标题", "数量")))

        // The required title is empty: nothing is sent.
        form.findViewById<Button>(R.id.btnSubmit).performClick()
        Host.settle(500)
        assertTrue(ShadowToast.showedCustomToast("请填写必填内容", R.id.tvContent))
        // A refused submit shows the toast but leaves the form open.
        assertFalse(form.isFinishing)

        val rows = form.findViewById<RecyclerView>(R.id.rvForm)
        // Child 0 is the first laid-out row, which holds the starred field.
        val title = rows.getChildAt(0).findViewById<EditText>(R.id.etValue)
        title.requestFocus()
        title.setText("漏水")
        form.findViewById<Button>(R.id.btnSubmit).performClick()
        Host.settle()
        assertTrue(ShadowToast.showedCustomToast("提交成功", R.id.tvContent))
        assertTrue(form.isFinishing)
    }

    @Test
    fun eachNativePlaceRowKeepsTheProvincePickedOnIt() {
        logIn()
        val form = openForm(4)
        Host.settle()
        val rows = form.findViewById<RecyclerView>(R.id.rvForm)
        // Rows 0 and 1 each open their own picker and confirm it, so a successful submit shows
        // that both rows kept their choice.
        for (row in 0..1) {
            rows.getChildAt(row).findViewById<TextView>(R.id.tvSelect).performClick()
            Host.settle(500)
            Host.clickText("确定")
            Host.settle(500)
        }
        form.findViewById<Button>(R.id.btnSubmit).performClick()
        Host.settle()
        assertTrue(ShadowToast.showedCustomToast("提交成功", R.id.tvContent))
    }
}
