package com.welverex.lzm.ts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.bean.FiledSubmitEntity
import com.welverex.lzm.ts.bean.FormRecordEntity
import com.welverex.lzm.ts.ui.FormRecordDetailAty
import com.welverex.lzm.ts.ui.widget.FormRecordItemView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FormRecordAdapter(private val dataList: List<FormRecordEntity>) : RecyclerView.Adapter<FormRecordAdapter.FormRecordViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ts_item_form_record, parent, false)
        return FormRecordViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: FormRecordViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class FormRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
        private val tvDetail by lazy { itemView.findViewById<TextView>(R.id.tvDetail) }
        private val recordItemView1 by lazy { itemView.findViewById<FormRecordItemView>(R.id.recordItemView1) }
        private val recordItemView2 by lazy { itemView.findViewById<FormRecordItemView>(R.id.recordItemView2) }
        private val recordItemView3 by lazy { itemView.findViewById<FormRecordItemView>(R.id.recordItemView3) }

        private val gson by lazy {
            Gson()
        }
        private var entity:FormRecordEntity?=null

        /**
         * Reads the entity at click time, so after a rebind the click opens the latest bound
         * record; before any bind it does nothing.
         */
        private val clickListener = View.OnClickListener {
            entity?.let {  FormRecordDetailAty.lunch(itemView.context,it) }

        }

        init {
            itemView.setOnClickListener(clickListener)
            // The detail label shares the row's listener, so both open the same detail screen.
            tvDetail.setOnClickListener(clickListener)
        }

        fun bind(entity: FormRecordEntity) {
            this.entity=entity
            tvTitle.text = entity.categoryName
            GlobalScope.launch {
                //耗时任务
                val type = object : TypeToken<List<FiledSubmitEntity>>() {}.type
                // The JSON is parsed off the main thread on the GlobalScope default dispatcher;
                // the launched job is not tied to the holder, so a recycled holder drops this
                // result when a later bind has replaced its record.
                val submitList: List<FiledSubmitEntity> = try {
                    gson.fromJson(entity.recordContent, type)
                } catch (e: Exception) {
                    // Empty or malformed content shows no fields instead of failing, as in the
                    // record's detail.
                    emptyList()
                }

                // Views may only be touched on the main thread, so the child launch switches to
                // Dispatchers.Main before binding.
                launch(Dispatchers.Main) { //回到主线程
                    if (this@FormRecordViewHolder.entity !== entity) return@launch
                    // Only the first three entries are shown, each guarded by size; item views
                    // whose index has no entry are hidden, so a recycled row shows none of the
                    // previous record's values.
                    recordItemView1.isVisible = submitList.isNotEmpty()
                    recordItemView2.isVisible = submitList.size > 1
                    recordItemView3.isVisible = submitList.size > 2
                    if (submitList.isNotEmpty()) recordItemView1.bindData(submitList[0])
                    if (submitList.size > 1) recordItemView2.bindData(submitList[1])
                    if (submitList.size > 2) recordItemView3.bindData(submitList[2])
                }
            }

        }
    }
}
