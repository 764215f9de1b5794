/*
 * Shows one submitted form record as a vertical list. The JSON array of field entries in the
 * arguments is parsed off the main thread, and blank values are dropped when filtering is on.
 * Header and footer placeholder entries are added when the hosting activity supplies those views.
 * The finished list is then bound to the detail adapter on the main thread. The companion builder
 * writes the argument keys that setup and the lazy properties read back, so both sides must use
 * the same key strings.
 */
package com.welverex.lzm.ts.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.form.FormDetailHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.FormDividerItemDecoration
import com.welverex.lzm.ts.adapter.FormRecordDetailAdapter
import com.welverex.lzm.ts.bean.FiledSubmitEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 表单记录详情
 *
 * 参数：
 * form_record_content_bg_transparent   背景是否透明，传给详情适配器
 * form_record_content_filter_empty_value   过滤数据值为空的项
 * form_background_color 详情中使用的背景颜色资源，传给详情适配器
 */
@Route(path = "/ts/FormRecordDetailFragment")
class FormRecordDetailFragment : BaseFragment(R.layout.ts_fragment_form_record_detail) {

    /**
     * Null when the host activity does not implement FormDetailHelper, and in that case no header
     * or footer is shown.
     */
    private val helper by lazy {
        activity as? FormDetailHelper
    }

    private val hasDividerItem: Boolean by lazy {
        // Bundle.getBoolean returns false for a missing key, so the true default only applies when
        // there are no arguments at all.
        arguments?.getBoolean("form_record_content_has_divider_item") ?: true
    }

    private val filterEmptyValue: Boolean by lazy {
        arguments?.getBoolean("form_record_content_filter_empty_value") ?: false
    }

    private val bgColorRes: Int by lazy {
        // Falls back to -1 when there are no arguments or the key is missing, and that value is
        // passed to the adapter unchanged.
        arguments?.getInt("form_background_color", -1) ?: -1
    }

    companion object {
        /**
         * Builds the fragment with every option stored in its arguments, so the options are kept
         * when the fragment is recreated.
         */
        fun lunch(
            recordContent: String,
            transparent: Boolean = false,
            scroll: Boolean = false,
            hasDividerItem: Boolean = true,
            filterEmptyValue: Boolean = false,
            @ColorRes backgroundColorRes: Int = R.color.translucent
        ): FormRecordDetailFragment {
            return FormRecordDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("form_record_content", recordContent)
                    putBoolean("form_record_content_bg_transparent", transparent)
                    putBoolean("form_over_scroll_mode", scroll)
                    putBoolean("form_record_content_has_divider_item", hasDividerItem)
                    putBoolean("form_record_content_filter_empty_value", filterEmptyValue)
                    putInt("form_background_color", backgroundColorRes)
                }
            }
        }
    }

    override fun setup() {
        val entityJson = arguments?.getString("form_record_content")
        val bgTransparent = arguments?.getBoolean("form_record_content_bg_transparent") ?: false
        // Without the record JSON there is nothing to show, so the list is left unconfigured.
        if (entityJson == null) {
            TipManager.showToast(requireContext(), "获取数据出错，请退出重试")
            return
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.overScrollMode = if (arguments?.getBoolean("form_over_scroll_mode") == true)
                RecyclerView.OVER_SCROLL_ALWAYS
            else
                RecyclerView.OVER_SCROLL_NEVER
        }
        // Runs on a background dispatcher and is not tied to the fragment's lifecycle, which is
        // why the main-thread block checks the view and context first.
        GlobalScope.launch {
            val parsed: List<FiledSubmitEntity> = try {
                Gson().fromJson(
                    entityJson,
                    object : TypeToken<List<FiledSubmitEntity>>() {}.type
                )
            } catch (e: Exception) {
                // Malformed JSON gives an empty list instead of a crash, so only the placeholders,
                // if any, get displayed.
                emptyList()
            }
            val entities = if (filterEmptyValue) {
                parsed.filter {
                    // Removes entries whose value is null, empty or whitespace only.
                    !it.value.isNullOrBlank()
                }.toMutableList()
            } else {
                parsed.toMutableList()
            }
            // Placeholder items mark the header and footer positions for the adapter
            val headerView = helper?.getFormHeaderView()
            if (headerView != null) {
                // Placeholders are added after filtering because their blank value would otherwise
                // be filtered out. For example, 3 parsed entries with both views give 5 items,
                // with the header at index 0 and the footer at index 4.
                entities.add(0, FiledSubmitEntity(Int.MAX_VALUE, -1, "", -1, ""))
            }
            val footerView = helper?.getFormFooterView()
            if (footerView != null) {
                entities.add(FiledSubmitEntity(Int.MIN_VALUE, -1, "", -1, ""))
            }
            launch(Dispatchers.Main) {
                // The view or context may already be gone by the time parsing finishes, so the
                // adapter is not bound in that case.
                if (view == null || context == null) return@launch
                requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
                    it.adapter = FormRecordDetailAdapter(
                        requireContext(),
                        entities,
                        bgTransparent,
                        headerView,
                        footerView,
                        bgColorRes
                    )
                    it.layoutManager = LinearLayoutManager(requireContext())
                    if (hasDividerItem) {
                        // Added only when the divider option was left on or passed as true.
                        it.addItemDecoration(FormDividerItemDecoration(requireContext()))
                    }
                }
            }
        }
    }
}
