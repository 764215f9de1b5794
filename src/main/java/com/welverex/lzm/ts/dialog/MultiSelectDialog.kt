/*
 * Shows a bottom sheet where the user picks several options, and reports the choice as one
 * semicolon-joined string. fieldValue is parsed as a JSON array of option names, and textValue is
 * the current choice as semicolon-separated names. Each option starts selected if its name appears
 * in that choice. Confirming joins the selected names in option order, passes them to listener and
 * closes; cancelling closes without calling it.
 */
package com.welverex.lzm.ts.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welverex.lzm.ts.R

class MultiSelectDialog(
    context: Context,
    fieldValue: String,
    textValue: String,
    listener: (String) -> Unit
) : BottomSheetDialog(context) {
    private val selectAdapter: MultiSelectAdapter

    init {
        setContentView(R.layout.ts_dialog_multi_select)
        window?.findViewById<View?>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)
        setCancelable(true)

        val fields: List<String> = Gson().fromJson<List<String>>(fieldValue, object : TypeToken<List<String>>() {}.type)
        // Names must match exactly: "A;C" preselects only the options named A and C.
        val checkedList = textValue.split(";")
        val list = fields.map {
            MultiSelectBean(it, checkedList.contains(it))
        }
        selectAdapter = MultiSelectAdapter(context, list)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.adapter = selectAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvSure)!!.setOnClickListener {
            val newFieldValue = selectAdapter.getSelectList().joinToString(";") { it.name }
            listener(newFieldValue)
            dismiss()
        }
    }
}
