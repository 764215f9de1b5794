/*
 * Finds the views of a row in the user's company list once, when the holder is built. The adapter
 * sets their text, visibility and clicks through these public fields.
 */
package cn.welverex.lzm.user.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.user.R;

/**
 * One of the user's companies: name, buildings, certification state, the default marker and the
 * row that switches to it.
 */
public class IdentifyCompanyHolder extends RecyclerView.ViewHolder {
    public TextView tvCompanyName;
    public TextView tvStatus;
    public TextView tvBuilding;
    public View vi_company_default;
    public View vi_identify_company;

    /**
     * Each lookup runs only here; a layout lacking one of these ids leaves that field null, and
     * using the field then throws.
     */
    public IdentifyCompanyHolder(@NonNull View itemView) {
        super(itemView);
        tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvBuilding = itemView.findViewById(R.id.tvBuilding);
        vi_company_default = itemView.findViewById(R.id.vi_company_default);
        vi_identify_company = itemView.findViewById(R.id.vi_identify_company);
    }
}
