/*
 * Finds the company name and building text views once, when the holder is built. It exposes them
 * as public fields for the adapter to fill on each bind.
 */
package cn.welverex.lzm.user.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.user.R;

/**
 * A company found by the search: its name and buildings.
 */
public class ChooseCompanyHolder extends RecyclerView.ViewHolder {
    public TextView tvCompanyName;
    public TextView tvBuilding;

    public ChooseCompanyHolder(@NonNull View itemView) {
        super(itemView);
        tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
        tvBuilding = itemView.findViewById(R.id.tvBuilding);
    }
}
