/*
 * End-to-end Robolectric tests of account screens against the backend on the local port
 * Host.BACKEND_PORT. Each test sets up state with plain HTTP calls, drives real screens opened by
 * ARouter paths, then reads the backend's _stub endpoints to check what the app sent. The helpers
 * build on each other. send speaks raw JSON, and account registers a fresh newPhone number through
 * the same SMS-code requests the screens use. open and next move between screens, and pickPhoto
 * replays the picture selector's compress and result callbacks so uploads carry known bytes.
 * Uploaded bytes are compared through stored, which reads them back from the backend's lzm-oss
 * route.
 */
package cn.welverex.lzm.user

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.route.UserPath
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.user.ui.ForgetPwActivity
import cn.welverex.lzm.user.ui.LoginActivity
import cn.welverex.lzm.user.ui.LoginServiceCodeActivity
import cn.welverex.lzm.user.ui.LoginServiceSuccessActivity
import cn.welverex.lzm.user.ui.LogoutServiceActivity
import cn.welverex.lzm.user.ui.LogoutServiceErrorActivity
import cn.welverex.lzm.user.ui.RegisterActivity
import cn.welverex.lzm.user.ui.RegisterNextActivity
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.sbp.Host
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs
import kotlin.random.Random

/**
 * The user's account jobs on the backend stand-in: register and forgot password with an SMS code,
 * closing the account, feedback with photos, the identity check, the profile, and the jump
 * router's game login.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserAccountJobsTest {

    /**
     * Every raw request and object-storage read is resolved against this local root. stored maps
     * the app's upload URLs onto it.
     */
    private val base = "http://127.0.0.1:${Host.BACKEND_PORT}/"

    @Before
    fun start() {
        Host.startBackend()
        // Consent is stored first, so the profile test's launch from the launcher goes straight to
        // the login gate.
        SpAccessor.put(SpAccessor.USER_AGREE_ALL_PROTOCOL, true)
        // Storage and camera are granted before any screen runs, ahead of the photo flows that
        // pickPhoto drives.
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A device has one Application per process; Robolectric makes one per test, while ARouter
        // keeps the one it was first started with for the screens it opens without a context.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply { isAccessible = true }.set(null, Host.app)
    }

    // ------------------------------------------------------------ helpers
    private fun send(method: String, path: String, body: String? = null): JSONObject {
        // A new connection is made per call. The body is written before responseCode is read,
        // because reading the code is what sends the request.
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Status 400 and above puts the body on errorStream, so failures still parse and callers
        // can read the code field. A reply that is not a JSON object makes JSONObject throw.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.reader().readText())
    }

    /** The code the stand-in "sent" to the phone for that purpose, as the phone would show it. */
    private fun smsCode(phone: String, type: Int) = send("GET", "_stub/sms?phone=$phone&type=$type").getString("data")

    /**
     * A random 11-digit number starting 139. nextInt gives 0 to 89_999_998, so the tail runs from
     * 10_000_000 to 99_999_998, always eight digits; for example, 5 gives 13910000005. A fresh
     * number per test keeps accounts apart.
     */
    private fun newPhone() = "139" + (10_000_000 + Random.nextInt(89_999_999))

    /** An account as the register screens leave one: nickname 用户<last 4>, 男士. */
    private fun account(phone: String, password: String = "abc123") {
        // Requesting a type 11 message first gives smsCode a code to read back. Type 11 is the
        // same one the register screen's code is read with.
        send("POST", "business/v1/config/messages", """{"phone":"$phone","type":11}""")
        val answer = send("POST", "business/v1/user/registers",
            """{"phone":"$phone","password":"$password","nickname":"用户${phone.takeLast(4)}","gender":1,"captcha":"${smsCode(phone, 11)}"}""")
        // Any code other than 200 fails the test here, so no test goes on without its account.
        assertEquals(200, answer.getInt("code"))
    }

    /**
     * The backend's record for the number. Tests read code 404 as no account and 200 as an account
     * held.
     */
    private fun heldUser(phone: String) = send("GET", "_stub/user?phone=$phone")

    private fun open(path: String): Activity {
        // Clearing first makes nextStartedActivity the route just navigated, not an intent left by
        // an earlier screen.
        shadowOf(Host.app).clearNextStartedActivities()
        ARouterUtil.navigation(Host.app, path)
        return Host.launch(shadowOf(Host.app).nextStartedActivity)
    }

    /** Lets the screen's request come back, then starts what it opened. */
    private fun next(current: Activity): Activity {
        // Settling before follow gives a screen that starts its next page only after a network
        // reply the time to do so.
        Host.settle()
        return Host.follow(current)
    }

    private fun logIn(phone: String, password: String): LoginActivity {
        val login = open(UserPath.LOGIN) as LoginActivity
        login.findViewById<EditText>(R.id.etLoginPhone)!!.setText(phone)
        login.findViewById<EditText>(R.id.etLoginPassword)!!.setText(password)
        Host.idle()
        login.findViewById<View>(R.id.btnLogin)!!.performClick()
        Host.settle()
        return login
    }

    /**
     * Idles, then reads the newest toast from its custom tvContent view, falling back to the plain
     * toast text. Returns null when no toast was shown.
     */
    private fun lastToast(): String? = Host.idle().let { ShadowToast.getLatestToast() }?.let { toast ->
        toast.view?.findViewById<TextView>(R.id.tvContent)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()?.toString()
    }

    /**
     * Polls done between 200 ms settles until it holds or the wall-clock limit passes. It never
     * fails by itself, so callers assert afterwards.
     */
    private fun waitFor(millis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) Host.settle(200)
    }

    private fun picture(name: String, color: Int? = null): File {
        val size = 400
        // Without a colour, every pixel is random with the alpha byte forced full, so each picture
        // is opaque and differs from the others. A fixed colour lets the profile test check the
        // avatar's centre pixel.
        val pixels = IntArray(size * size) { color ?: (Random.nextInt() or 0xFF000000.toInt()) }
        return File(Host.app.cacheDir, "$name.jpg").apply {
            // Written as a quality-100 JPEG to name.jpg in the cache directory, replacing any file
            // with that name.
            outputStream().use { Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
    }

    /**
     * Taps [view], which opens the app's photo dialog, picks "从相册选择", and plays the picker's
     * part: it compresses a picture with the app's engine and hands it to the app. Returns the
     * compressed file.
     */
    private fun pickPhoto(screen: Activity, view: View, name: String, color: Int? = null): File {
        Host.pastPickerGuard()
        view.performClick()
        Host.idle()
        // Picks the dialog's album entry, 从相册选择, by its text.
        Host.clickText("从相册选择")
        Host.idle()
        val picture = picture(name, color)
        // The selector config holds the compress engine and result listener the app registered.
        // The test calls them directly instead of going through the picker's own screens.
        val config = SelectorProviders.getInstance().selectorConfig
        var compressed: String? = null
        // The engine reports the compressed path through the key-value callback, possibly later,
        // which is why waitFor follows.
        config.compressFileEngine.onStartCompress(screen, arrayListOf(Uri.fromFile(picture)),
            OnKeyValueResultCallbackListener { _, path -> compressed = path })
        waitFor { compressed != null }
        // The returned media points its original and real paths at the picture and its compress
        // path at the engine's output. The File returned below lets tests compare the uploaded
        // bytes with that output.
        config.onResultCallListener.onResult(arrayListOf(LocalMedia().apply {
            setId(Random.nextLong(1, 1_000_000)); setPath(picture.path); setRealPath(picture.path)
            setCompressPath(compressed); setCompressed(true); setMimeType("image/jpeg")
        }))
        Host.settle(500)
        // compressed is set only if the engine answered within waitFor's limit; otherwise this !!
        // fails.
        return File(compressed!!)
    }

    /** The bytes the OSS stand-in holds under the URL the app sent. */
    private fun stored(url: String): ByteArray {
        val u = URL(url)
        // The app's upload URL must have a host starting with lzm-oss., and its path is read again
        // under the local lzm-oss route. For example, path /a/b.jpg is read from the local root
        // plus lzm-oss/a/b.jpg.
        assertTrue(url, u.host.startsWith("lzm-oss."))
        return URL(base + "lzm-oss" + u.path).readBytes()
    }

    // ------------------------------------------------------------ register and password (job 1)
    @Test
    fun aNewUserRegistersWithTheSmsCodeAndIsLoggedIn() {
        val phone = newPhone()
        val login = open(UserPath.LOGIN)
        login.findViewById<View>(R.id.tvRegister)!!.performClick()
        val register = Host.follow(login) as RegisterActivity
        register.findViewById<EditText>(R.id.etPhone)!!.setText(phone)
        register.findViewById<View>(R.id.getCard)!!.performClick()
        Host.settle()
        // The code is read from the backend after the getCard request, with type 11 as in account.
        register.findViewById<EditText>(R.id.etValidationCode)!!.setText(smsCode(phone, 11))
        register.findViewById<EditText>(R.id.etPassword)!!.setText("abc123")
        register.findViewById<View>(R.id.btRegister)!!.performClick()
        val next = Host.follow(register) as RegisterNextActivity
        next.findViewById<EditText>(R.id.etNickname)!!.setText("小新")
        // Tapping ivRegisterGirl must end up as gender 2 in the stored user.
        next.findViewById<View>(R.id.ivRegisterGirl)!!.performClick()
        next.findViewById<View>(R.id.btnSure)!!.performClick()
        waitFor { next.isFinishing }

        assertTrue(next.isFinishing)
        assertEquals("登录成功", lastToast())
        val user = SpAccessor.getUserInfo()!!
        assertEquals(listOf(phone, "小新", 2), listOf(user.phone, user.nickname, user.gender))
        // Logging in with the new password must finish the login screen, showing the account
        // exists on the backend as well as locally.
        assertTrue(logIn(phone, "abc123").isFinishing)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSmsCodeAndTheOldOneRefused() {
        val phone = newPhone()
        account(phone, "abc123")
        val login = open(UserPath.LOGIN)
        login.findViewById<View>(R.id.tvForgetPw1)!!.performClick()
        val forget = Host.follow(login) as ForgetPwActivity
        forget.findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        forget.findViewById<View>(R.id.tvGetCard)!!.performClick()
        Host.settle()
        // Password-reset codes are read with type 12, distinct from register's 11.
        forget.findViewById<EditText>(R.id.etCard)!!.setText(smsCode(phone, 12))
        forget.findViewById<EditText>(R.id.etPwd)!!.setText("xyz789")
        forget.findViewById<View>(R.id.btnSure)!!.performClick()
        waitFor { forget.isFinishing }
        assertTrue(forget.isFinishing)
        // After the reset the user is stored, so finishing the reset leaves the user logged in.
        assertEquals(phone, SpAccessor.getUserInfo()!!.phone)

        // The old password is now refused with the server's message, and the new one is accepted
        // below.
        val old = logIn(phone, "abc123")
        assertFalse(old.isFinishing)
        assertEquals("手机号或密码错误", lastToast())
        assertTrue(logIn(phone, "xyz789").isFinishing)
    }

    @Test
    fun registerAndPasswordScreensRefuseAWrongPhoneOrCode() {
        val phone = newPhone()
        val register = open(UserPath.USER_REGISTER)
        // Seven digits fails the phone check before any request, so the toast is read without
        // settling.
        register.findViewById<EditText>(R.id.etPhone)!!.setText("1380000")
        register.findViewById<View>(R.id.getCard)!!.performClick()
        assertEquals("请输入正确的手机号", lastToast())

        register.findViewById<EditText>(R.id.etPhone)!!.setText(phone)
        register.findViewById<View>(R.id.getCard)!!.performClick()
        Host.settle()
        // The wrong code is any six digits other than the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        val wrong = if (smsCode(phone, 11) == "000000") "111111" else "000000"
        register.findViewById<EditText>(R.id.etValidationCode)!!.setText(wrong)
        register.findViewById<EditText>(R.id.etPassword)!!.setText("abc123")
        register.findViewById<View>(R.id.btRegister)!!.performClick()
        // Register's first step moves on without checking the code. The code is refused only when
        // the second step submits.
        val next = Host.follow(register)
        next.findViewById<EditText>(R.id.etNickname)!!.setText("小错")
        next.findViewById<View>(R.id.btnSure)!!.performClick()
        Host.settle()
        assertEquals("验证码错误", lastToast())
        assertFalse(next.isFinishing)
        // A 404 shows the backend kept no account for the number.
        assertEquals(404, heldUser(phone).getInt("code"))

        val other = newPhone()
        account(other, "abc123")
        val forget = open(UserPath.USER_FORGET_PASSWORD)
        forget.findViewById<EditText>(R.id.et_phone)!!.setText(other)
        forget.findViewById<View>(R.id.tvGetCard)!!.performClick()
        Host.settle()
        forget.findViewById<EditText>(R.id.etCard)!!.setText(if (smsCode(other, 12) == "000000") "111111" else "000000")
        forget.findViewById<EditText>(R.id.etPwd)!!.setText("xyz789")
        forget.findViewById<View>(R.id.btnSure)!!.performClick()
        Host.settle()
        // On this screen the refusal shows as text on the page, not as a toast.
        assertTrue("验证码错误" in Host.visibleText(forget))
        assertFalse(forget.isFinishing)
        // The old password still works, so a refused code changed nothing.
        assertTrue(logIn(other, "abc123").isFinishing)
    }

    // ------------------------------------------------------------ close the account (job 2)
    private fun applyToClose(): LogoutServiceActivity {
        // The settings screen's rl_log_out entry opens the account-closing application.
        val settings = open(UserPath.SETTINGS)
        settings.findViewById<View>(R.id.rl_log_out)!!.performClick()
        return Host.follow(settings) as LogoutServiceActivity
    }

    @Test
    fun anAccountIsClosedWithTheSmsCodeAndLogsInNoMore() {
        val phone = newPhone()
        account(phone)
        logIn(phone, "abc123")
        val apply = applyToClose()
        apply.findViewById<View>(R.id.tvSubmit)!!.performClick()
        val codeStep = next(apply) as LoginServiceCodeActivity
        // The code step must name where the code goes, ending with the phone's last four digits.
        assertTrue(Host.visibleText(codeStep).any { it.startsWith("验证码将发送至") && it.endsWith(phone.takeLast(4)) })
        codeStep.findViewById<View>(R.id.tvGetCode)!!.performClick()
        Host.settle()
        // Account-closing codes are read with type 13.
        codeStep.findViewById<EditText>(R.id.etCode)!!.setText(smsCode(phone, 13))
        codeStep.findViewById<View>(R.id.tvSubmit)!!.performClick()
        val done = next(codeStep) as LoginServiceSuccessActivity
        assertTrue("注销成功" in Host.visibleText(done))
        assertEquals(404, heldUser(phone).getInt("code"))

        done.findViewById<View>(R.id.tvSubmit)!!.performClick()
        // Confirming the success page starts MainActivity with the logout extra, which StartTest
        // shows clears the session.
        val index = shadowOf(Host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, index.component!!.className)
        assertTrue(index.getBooleanExtra("logout", false))
        assertFalse(logIn(phone, "abc123").isFinishing)
        assertEquals("手机号或密码错误", lastToast())
    }

    @Test
    fun anAccountWithOpenOrdersStaysAndAWrongCodeIsRefused() {
        val phone = newPhone()
        account(phone)
        logIn(phone, "abc123")
        // Marking two kinds of unfinished orders sends the closing request to the error page,
        // which lists them in order as ① and ②.
        send("PUT", "_stub/unfinishedOrders", """{"phone":"$phone","kinds":["food","express"]}""")
        val apply = applyToClose()
        apply.findViewById<View>(R.id.tvSubmit)!!.performClick()
        val error = next(apply) as LogoutServiceErrorActivity
        assertTrue("① 美食有未完成的订单\n② 快递有未完成的订单" in Host.visibleText(error))

        // An empty kinds list clears the block, and the apply screen, still open, submits again.
        send("PUT", "_stub/unfinishedOrders", """{"phone":"$phone","kinds":[]}""")
        apply.findViewById<View>(R.id.tvSubmit)!!.performClick()
        val codeStep = next(apply) as LoginServiceCodeActivity
        codeStep.findViewById<View>(R.id.tvGetCode)!!.performClick()
        Host.settle()
        codeStep.findViewById<EditText>(R.id.etCode)!!.setText(if (smsCode(phone, 13) == "000000") "111111" else "000000")
        codeStep.findViewById<View>(R.id.tvSubmit)!!.performClick()
        Host.settle()
        assertEquals("验证码错误", lastToast())
        assertFalse(codeStep.isFinishing)
        // A refused code leaves the account held, with code 200.
        assertEquals(200, heldUser(phone).getInt("code"))
    }

    // ------------------------------------------------------------ feedback (job 3)
    @Test
    fun feedbackWithAPhotoIsSentAndShownInItsRecords() {
        val phone = newPhone()
        account(phone)
        logIn(phone, "abc123")
        val feedback = open(UserPath.FEED_BACK)
        feedback.findViewById<EditText>(R.id.etContent)!!.setText("电梯按钮失灵")
        val grid = feedback.findViewById<GridView>(R.id.gvImages)!!
        val photo = pickPhoto(feedback, grid.getChildAt(0), "feedback")
        // One pick makes the adapter count 2: the photo plus one further cell.
        assertEquals(2, grid.adapter.count)
        feedback.findViewById<View>(R.id.btnSubmit)!!.performClick()
        waitFor { feedback.isFinishing }
        assertEquals("提交成功，感谢您的反馈", lastToast())

        val kept = send("GET", "_stub/feedbacks").getJSONArray("data")
        // single fails if no feedback or more than one has this content, so the text must belong
        // to this test alone.
        val mine = (0 until kept.length()).map { kept.getJSONObject(it) }.single { it.getString("content") == "电梯按钮失灵" }
        // The stored image must match the compressed file byte for byte, so the app uploads the
        // compressor's output unchanged.
        assertArrayEquals(photo.readBytes(), stored(mine.getString("image")))

        val again = open(UserPath.FEED_BACK)
        // The top bar's right text opens the feedback records.
        again.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text)!!.performClick()
        val records = next(again)
        assertTrue("电梯按钮失灵" in Host.visibleText(records))
        // Before any reply, the reply time and reply content views are not shown.
        assertFalse(records.findViewById<View>(R.id.tvGmTime)!!.isShown)
        assertFalse(records.findViewById<View>(R.id.tvGmContent)!!.isShown)

        // The reply sets replyTime on the backend. The records must show it formatted by
        // TimeUtil.formatDataAccurateMinute, together with the reply text.
        val reply = send("PUT", "_stub/feedbacks", """{"feedbackId":${mine.getInt("feedbackId")},"replyContent":"已安排维修"}""").getJSONObject("data")
        val replied = next(open(UserPath.FEED_BACK_RECORD))
        assertTrue(replied.findViewById<View>(R.id.tvGmTime)!!.isShown)
        assertTrue(Host.visibleText(replied).containsAll(listOf(TimeUtil.formatDataAccurateMinute(reply.getLong("replyTime"))!!, "已安排维修")))
    }

    // ------------------------------------------------------------ identity check (job 4)
    private fun authFragmentView(screen: FragmentActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.flIdentifyUnauthenContent)!!.requireView()

    @Test
    fun identityPicturesAreUploadedSavedAndShownAgain() {
        val phone = newPhone()
        account(phone)
        logIn(phone, "abc123")
        val unauth = open(UserPath.IDENTITY_UN_CERTIFICATION) as FragmentActivity
        // The fragment view is looked up again for each control rather than kept in a variable.
        val front = pickPhoto(unauth, authFragmentView(unauth).findViewById(R.id.rl_authention_idcard_forward), "front")
        val back = pickPhoto(unauth, authFragmentView(unauth).findViewById(R.id.rl_authention_idcard_back), "back")
        val submit = authFragmentView(unauth).findViewById<View>(R.id.btn_authention_submit)
        // Submit must be enabled once both sides have a picture.
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitFor { unauth.isFinishing }
        assertEquals("认证资料已提交", lastToast())
        val info = heldUser(phone).getJSONObject("data").getJSONObject("authInfo")
        // ID-card pictures go with authType 1, and their two URLs are stored comma-separated,
        // front first and back second.
        assertEquals("1", info.getString("authType"))
        val urls = info.getString("authImg").split(",")
        assertArrayEquals(front.readBytes(), stored(urls[0]))
        assertArrayEquals(back.readBytes(), stored(urls[1]))

        val shown = open(UserPath.IDENTITY_CERTIFICATION)
        Host.settle()
        // The shown check carries the ID-card hint, proving it reads back the saved authType.
        assertTrue("拍摄/上传您的二代身份证照\n拍摄时确保身份证边框完整，图像清晰，光线均匀" in Host.visibleText(shown))

        // Again with a business card, from the shown check's own button.
        shown.findViewById<View>(R.id.btn_authention_submit)!!.performClick()
        Host.idle()
        // Confirming the dialog with 确定 leads from the shown check to a new upload screen.
        Host.clickText("确定")
        val biz = Host.follow(shown) as FragmentActivity
        // Switching to the business-card tab reuses the forward slot for the single card picture.
        biz.findViewById<View>(R.id.tvIdentifyUnauthenBizcard)!!.performClick()
        Host.idle()
        val card = pickPhoto(biz, authFragmentView(biz).findViewById(R.id.rl_authention_idcard_forward), "card")
        authFragmentView(biz).findViewById<View>(R.id.btn_authention_submit).performClick()
        waitFor { biz.isFinishing }
        val cardInfo = heldUser(phone).getJSONObject("data").getJSONObject("authInfo")
        // A business card is stored as authType 2 with a single URL and no comma.
        assertEquals("2", cardInfo.getString("authType"))
        assertArrayEquals(card.readBytes(), stored(cardInfo.getString("authImg")))
        assertTrue("拍摄/上传您的名片照\n拍摄时确保名片边框完整，图像清晰，光线均匀" in Host.visibleText(next(open(UserPath.IDENTITY_CERTIFICATION))))
    }

    // ------------------------------------------------------------ profile (job 5)
    @Test
    fun theProfileSavesAvatarNameAndGenderAndShowsThemAgain() {
        val phone = newPhone()
        account(phone)
        // From the launcher, as the app starts: it learns the storage address before its login gate.
        val login = Host.launch(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)
        login.findViewById<EditText>(R.id.sbp_et_phone)!!.setText(phone)
        login.findViewById<EditText>(R.id.sbp_etPwd)!!.setText("abc123")
        login.findViewById<View>(R.id.sbp_btnLogin)!!.performClick()
        next(login)
        val info = open(UserPath.MY_INFO)
        val nickname = info.findViewById<EditText>(R.id.edt_userinfo_nickname)!!
        val gender = info.findViewById<TextView>(R.id.tv_userinfo_sex)!!
        // account left the nickname as 用户 plus the last four digits and gender 1, shown as 男士.
        assertEquals(listOf("用户${phone.takeLast(4)}", "男士"), listOf(nickname.text.toString(), gender.text.toString()))

        // A solid colour lets the avatar's centre pixel be checked after it is loaded again.
        val avatar = pickPhoto(info, info.findViewById(R.id.iv_avatar)!!, "avatar", Color.rgb(40, 160, 90))
        // The avatar is saved by itself after picking, announced by the same toast as the later
        // save.
        waitFor { lastToast() == "信息修改成功" }
        assertArrayEquals(avatar.readBytes(), stored(SpAccessor.getUserInfo()!!.avatar))

        nickname.setText("新昵称")
        gender.performClick()
        Host.idle()
        val menu = shadowOf(Host.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.lv_content)!!
        // The popup's list has not been laid out, so it is measured 720 wide and at most 600 tall
        // and then laid out, which creates the view holder for position 1.
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 720, menu.measuredHeight)
        // Position 1 is the second choice, shown as 女士 and stored by the backend as gender 2.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("女士", gender.text.toString())
        info.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text)!!.performClick()
        waitFor { info.isFinishing }
        assertEquals("信息修改成功", lastToast())
        val held = heldUser(phone).getJSONObject("data")
        assertEquals(listOf("新昵称", 2), listOf(held.getString("nickname"), held.getInt("gender")))

        val again = open(UserPath.MY_INFO)
        assertEquals("新昵称", again.findViewById<EditText>(R.id.edt_userinfo_nickname)!!.text.toString())
        assertEquals("女士", again.findViewById<TextView>(R.id.tv_userinfo_sex)!!.text.toString())
        val shownAvatar = again.findViewById<ImageView>(R.id.iv_avatar)!!
        // Reads the centre pixel from an ARGB_8888 copy of the shown bitmap. Returns null until a
        // bitmap drawable is set.
        fun centre() = ((shownAvatar.drawable as? BitmapDrawable)?.bitmap)?.let { it.copy(Bitmap.Config.ARGB_8888, false).getPixel(it.width / 2, it.height / 2) }
        waitFor { centre() != null }
        val pixel = centre()!!
        // JPEG encoding and image loading shift colours slightly, so each channel may be off by up
        // to 7 from 40, 160 and 90.
        assertTrue(Integer.toHexString(pixel), abs(Color.red(pixel) - 40) < 8 && abs(Color.green(pixel) - 160) < 8 && abs(Color.blue(pixel) - 90) < 8)
    }

    // ------------------------------------------------------------ the game login jump (job 12)
    @Test
    fun aScannedGameCodeOpensTheLoginUrlTheServerBuildsInTheWebPage() {
        val phone = newPhone()
        account(phone)
        logIn(phone, "abc123")
        // Registers a router entry keyed sdw-<phone> that maps to jumpType 3007 and jumpId 42. The
        // web URL must end with that id.
        send("POST", "_stub/routers", """{"md5Key":"sdw-$phone","project":"sbp","bizType":"jumpDirect","jumpType":3007,"jumpId":42}""")
        val scanner = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        // The sbp app asks its scanner for raw codes; the code is routed as the scaffold's default config does.
        ScanCodeActivity::class.java.getDeclaredField("startUpConfig\$delegate").apply { isAccessible = true }
            .set(scanner, lazyOf(ARouterUtil.navigation("/scaffold/StartUpConfigDefaultImpl") as StartUpConfig))
        shadowOf(Host.app).clearNextStartedActivities()
        // The QR image is made in-process and fed straight to the decoder. Its params value is the
        // key registered above.
        scanner.findViewById<QRCodeView>(R.id.zbarview)!!.decodeQRCode(CodeCreator.createQRCode("lzmqrc://x?params=sdw-$phone", 400, 400, null))
        // 2500 ms gives the routing, the server call and the web page start time to happen.
        Host.settle(2500)

        // Other screens may start before the web page, so intents are drained until
        // WebViewActivity. first throws if the drained intents run out without one.
        val web = generateSequence { shadowOf(Host.app).nextStartedActivity }
            .first { it.component!!.className == WebViewActivity::class.java.name }
        val url = (web.getSerializableExtra("web_param") as WebParam).url!!
        assertTrue(url, url.startsWith(base + "thirdpart/sdw/play?ticket=") && url.endsWith("gameId=42"))
        // Fetching the ticket URL directly must return a page greeting the account's default
        // nickname with game 42.
        assertTrue(URL(url).readText().contains("用户${phone.takeLast(4)}，欢迎来到游戏 42"))
        val userId = heldUser(phone).getJSONObject("data").getInt("userId")
        val logs = send("GET", "_stub/sdw/logs").getJSONArray("data")
        // The backend must have logged a game login for this account's userId.
        assertTrue((0 until logs.length()).any { logs.getJSONObject(it).getInt("userId") == userId })
    }
}
