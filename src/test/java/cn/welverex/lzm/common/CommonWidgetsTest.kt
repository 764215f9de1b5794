package cn.welverex.lzm.common

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.DataCleanManager
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.common.widget.SwitchButton
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar

/**
 * The common base screen, bottom dialog, status views, widgets, picker and time texts.
 */
@RunWith(RobolectricTestRunner::class)
class CommonWidgetsTest {

    class StatusAty : MultipleStatusBaseAty() {
        var loads = 0
        var inits = 0
        var empty = false
        override fun getLayoutRes() = R.layout.loading_dialog_view
        override fun initView() { inits++ }
        override fun loadData() {
            loads++
            if (empty) getRootView().showEmpty() else rootView.showContent()
        }
    }

    class Sheet : MyBottomDialog() {
        override fun getLayoutId() = R.layout.loading_dialog_view
    }

    @Test
    fun statusScreenLoadsOnResumeUntilContentShows() {
        val controller = Robolectric.buildActivity(StatusAty::class.java)
        val aty = controller.get()
        aty.empty = true
        controller.setup()
        Host.idle()
        assertEquals(1, aty.loads)
        assertFalse(aty.rootView.contentViewShowed)
        aty.empty = false
        controller.pause().resume()
        Host.idle()
        assertEquals(2, aty.loads)
        assertEquals(1, aty.inits)
        controller.pause().resume()
        Host.idle()
        assertEquals(2, aty.loads)
    }

    @Test
    fun bottomDialogShowsItsLayoutAtTheBottom() {
        val aty = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = Sheet()
        sheet.show(aty.supportFragmentManager, "sheet")
        aty.supportFragmentManager.executePendingTransactions()
        Host.idle()
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals(android.view.Gravity.BOTTOM, sheet.dialog!!.window!!.attributes.gravity)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.dialog!!.window!!.attributes.width)
    }

    @Test
    fun statusLayoutShowsTheViewOfItsState() {
        val layout = StatusLayout(Host.app)
        val content = View(Host.app).apply { id = 1 }
        val empty = View(Host.app).apply { id = 2 }
        layout.addView(content)
        layout.addView(empty)
        layout.setContentViewResId(1).setEmptyViewResId(2).initWithState(2)
        assertEquals(View.GONE, content.visibility)
        assertEquals(View.VISIBLE, empty.visibility)
        layout.setState(1)
        assertEquals(View.VISIBLE, content.visibility)
        layout.state = 2
        assertEquals(View.GONE, content.visibility)
    }

    @Test
    fun switchAndRatingReportChanges() {
        val switch = SwitchButton(Host.app)
        var heard: Boolean? = null
        switch.setOnCheckedChangeListener { _, isChecked -> heard = isChecked }
        switch.performClick()
        assertEquals(true, heard)
        switch.isChecked = false
        assertEquals(false, heard)

        val bar = LzmRatingBar(Host.app)
        bar.rating = 9
        assertEquals(5, bar.rating)
        bar.setRating(2)
        assertEquals(2, bar.rating)
    }

    @Test
    fun pickerSizesToItsItemsAndPutsAnItemInTheMiddle() {
        val aty = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val rv = RecyclerView(aty)
        aty.setContentView(FrameLayout(aty).apply { addView(rv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
        val manager = PickerLayoutManager(aty, rv, PickerLayoutManager.VERTICAL, false, 5, 0.4f, true)
        var selected = -1
        manager.setOnSelectedViewListener { _, position -> selected = position }
        rv.layoutManager = manager
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 40; minHeight = 40 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "$position"
            }
            override fun getItemCount() = 30
        }
        manager.scrollToPosition(7)
        rv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        assertEquals(200, rv.measuredHeight)
        assertEquals(80, rv.paddingTop)
        val middle = manager.findViewByPosition(7)!!
        assertEquals(80, middle.top)
        assertEquals(1f, middle.scaleX, 0.01f)
        assertTrue(manager.findViewByPosition(5)!!.scaleX < 1f)
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(7, selected)
    }

    @Test
    fun timeTexts() {
        val time = Calendar.getInstance().apply { clear(); set(2024, 2, 5, 14, 30, 8) }.timeInMillis
        assertEquals("2024-03-05", TimeUtil.formatDateYMD(time))
        assertEquals("2024.03.05 14:30", TimeUtil.formatDateYMDMDot(time))
        assertEquals("14:30", TimeUtil.formatDateMS(time))
        assertEquals("2024-03-05 14:30:08", TimeUtil.formatDataAccurateMinuteSecond(time))
        assertEquals(time - 8000 + 90 * 60000, TimeUtil.dataForTime("2024-03-05 14:30", "yyyy-MM-dd HH:mm", 90))
        assertEquals(0L, TimeUtil.dataForTime("not a time"))
        assertEquals(29, TimeUtil.getMonthLastDay(2024, 2))
        assertEquals("1天", TimeUtil.formatTimeS(3600))
        assertEquals("3天", TimeUtil.formatTimeS(100000L))
        val monday = TimeUtil.dataForTime(TimeUtil.weekDate(0), "yyyy/MM/dd")
        assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { timeInMillis = monday }.get(Calendar.DAY_OF_WEEK))
        assertTrue(TimeUtil.monthDate(1).endsWith("/01"))
        assertEquals(TimeUtil.getTodayStartTime(), TimeUtil.dataForTime(TimeUtil.todayDate(0), "yyyy/MM/dd"))
    }

    @Test
    fun cacheIsMeasuredAndCleared() {
        val dir = File(Host.app.cacheDir, "clean").apply { mkdirs() }
        File(dir, "a").writeBytes(ByteArray(3 * 1024))
        assertEquals("3.00KB", DataCleanManager.getCacheSize(dir))
        DataCleanManager.deleteFolderFile(dir.path, false)
        assertTrue(dir.exists())
        assertEquals("0K", DataCleanManager.getCacheSize(dir))
    }
}
