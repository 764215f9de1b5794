/*
 * Lists companies, each row showing the company name and its buildings, and reports row taps to an
 * optional ItemClickListener. refreshData swaps in a new list and redraws every row.
 * onBindViewHolder attaches a ClickListener that captures the row's position and company at bind
 * time. The adapter's listener field is read only when a tap happens, so setClickListener works
 * whether it is called before or after binding.
 */
package cn.welverex.lzm.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.util.ViewUtil;
import cn.welverex.lzm.connector.user.ItemCompany;
import cn.welverex.lzm.user.R;
import cn.welverex.lzm.user.adapter.viewholder.ChooseCompanyHolder;

import java.util.ArrayList;
import java.util.List;

public class CompanySearchAdapter extends RecyclerView.Adapter<ChooseCompanyHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ItemCompany> companies = new ArrayList<>();
    private ItemClickListener clickListener;

    public CompanySearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference; getItemCount and onBindViewHolder read this same object.
     */
    public void refreshData(List<ItemCompany> companies) {
        this.companies = companies;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChooseCompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_item_company_choose, parent, false);
        return new ChooseCompanyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCompanyHolder holder, int position) {
        ItemCompany company = companies.get(position);
        ViewUtil.INSTANCE.setTextView(holder.tvCompanyName, company.getCompanyName());
        ViewUtil.INSTANCE.setTextView(holder.tvBuilding, company.getBuildingNames());
        // A new ClickListener on each bind replaces the one left from the holder's previous row,
        // so a recycled view reports the company it now shows.
        ClickListener listener = new ClickListener(position, company);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    /**
     * 设置Item点击监听
     *
     * @param clickListener 点击监听
     */
    public void setClickListener(ItemClickListener clickListener) {
        // Passing null makes taps do nothing, since onClick checks for null.
        this.clickListener = clickListener;
    }

    /**
     * Item点击监听
     */
    public interface ItemClickListener {
        void onItemClick(int position, ItemCompany company);
    }

    /**
     * A non-static inner class, so onClick reads the adapter's current clickListener rather than a
     * copy.
     */
    class ClickListener implements View.OnClickListener {
        private int position;
        private ItemCompany company;

        public ClickListener(int position, ItemCompany company) {
            this.position = position;
            this.company = company;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(position, company);
            }
        }
    }
}
