/*
 * Shows a refreshable list of discovery items and, alongside it, runs a two-file upload whose
 * progress is only logged. The overrides hand the base list class its recycler view, refresh
 * layout, layout manager, lifecycle owner, request path, response type and extra parameters.
 * initLayout wires everything in a fixed order: it builds the adapter over dataList, obtains
 * ListVm, binds it into the inflated layout, requests the first load and then starts the upload.
 */
package cn.welverex.lzm.common.ui

import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.databinding.ActivityTestListBinding
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import coil.imageLoader
import coil.request.ImageRequest
import cn.welverex.lzm.common.data.bean.ListResponse
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_test_list.*
import java.lang.reflect.Type

class TestListActivity : BaseListActivity<TestListActivity.TestParkBean>() {
    override lateinit var listVm: ListVm
    /**
     * dataList is handed to the adapter in initLayout, so it must be assigned before initLayout
     * runs.
     */
    override lateinit var dataList: ArrayList<TestParkBean>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun getRecyclerView(): RecyclerView = rvList

    override fun getRefreshLayout(): SmartRefreshLayout = slRoot

    override fun getOwner(): LifecycleOwner {
        return this
    }

    override fun initLayout() {
        // Each row shows the bean's content text and loads its coverImg into ivCover.
        listAdapter = object : CommonAdapter<TestParkBean>(this, R.layout.item_test_list_layout, dataList) {
            override fun convert(holder: ViewHolder, t: TestParkBean, position: Int) {
                holder.setText(R.id.news_group_name_tv, t.content)
                val ivCover = holder.getView<ImageView>(R.id.ivCover)
                val coverImg = t.coverImg
                // Coil enqueues the request asynchronously, so the image appears after convert has
                // returned.
                ivCover.context.imageLoader.enqueue(ImageRequest.Builder(ivCover.context).data(coverImg).target(ivCover).build())
            }
        }
        // ViewModelProviders scopes ListVm to this activity, so the same instance is returned
        // after a configuration change.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_test_list).let {
            // The cast is needed because only the generated binding class exposes the listVm
            // variable.
            it as ActivityTestListBinding
            it.listVm = listVm
        }
        // The first load is requested only after listVm is bound into the layout.
        loadData(true)
        ossUploadTest()
    }

    override fun loading() {

    }

    override fun loadSuccess() {
    }

    override fun loadFailed(msg: String?) {
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the items as
     * TestParkBean rather than as erased maps.
     */
    override fun getDataType(): Type {
        return object : TypeToken<ListResponse<TestParkBean>>() {}.type
    }

    override fun getExtraParams(): Map<String, String>? {
        return null
    }

    override fun getUrl(): String {
        return "/business/v2/info/discoveries"
    }

    /**
     * Because every property has a default, the class gets a no-argument constructor, and fields
     * missing from the JSON keep these defaults.
     */
    data class TestParkBean(
            var discoveryId: Int = 0,
            var liked: Int = 0,
            var likeNum: Int = 0,
            var viewNum: Int = 0,
            var commentNum: Int = 0,
            var timeDesc: String = "",
            var title: String = "",
            var publishTime: Long = 0,
            var coverImg: String = "",
            var content: String = ""
    )

    private fun ossUploadTest() {
        /**
         * Both entries use the same local path, each with a different remote name; each callback
         * only logs its progress values.
         */
        OssUploader.upload(this, arrayOf(
                FileInfo("/sdcard/NetworkManager.kt", "xbrick/IMG_1586513837796.jpg"),
                FileInfo("/sdcard/NetworkManager.kt", "xbrick/IMG_20200410_181753.jpg")).asList()
        ) { fail, success, uploadPercent, totalSize, uploadSize, currentTotalSize, currentUploadSize, currentIndex, resUrls ->
            Logger.e("文件上传 " +
                    " 失败-$fail" +
                    " 完成-$success" +
                    " 进度-$uploadPercent" +
                    " 总大小-$totalSize" +
                    " 已上传-$uploadSize" +
                    " 当前文件大小-$currentTotalSize" +
                    " 当前文件上传-$currentUploadSize" +
                    " 当前文件序号-$currentIndex" +
                    " 文件回调地址-" + arrayOf(resUrls).contentToString()
            )
        }
    }
}
