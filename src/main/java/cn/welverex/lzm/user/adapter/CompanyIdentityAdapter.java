/*
 * Shows companies with their name, buildings and certification status, and lets the user pick an
 * authenticated company as the new default. refreshData replaces the backing list and redraws
 * every row. onBindViewHolder fills each IdentifyCompanyHolder and attaches a click handler that
 * forwards to the SwitchCompanyListener passed to the constructor.
 */
package cn.welverex.lzm.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.util.ResUtil;
import cn.welverex.lzm.common.util.ViewUtil;
import cn.welverex.lzm.connector.user.ItemCompany;
import cn.welverex.lzm.user.R;
import cn.welverex.lzm.user.adapter.viewholder.IdentifyCompanyHolder;

import java.util.ArrayList;
import java.util.List;

public class CompanyIdentityAdapter extends RecyclerView.Adapter<IdentifyCompanyHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ItemCompany> companies = new ArrayList<>();
    private SwitchCompanyListener listener;

    public CompanyIdentityAdapter(Context context, SwitchCompanyListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * The list is stored as given, not copied, so getCompanies returns this same object.
     */
    public void refreshData(List<ItemCompany> companies) {
        this.companies = companies;
        notifyDataSetChanged();
    }

    public List<ItemCompany> getCompanies() {
        return companies;
    }

    @NonNull
    @Override
    public IdentifyCompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_item_company_status, parent, false);
        return new IdentifyCompanyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IdentifyCompanyHolder holder, int position) {
        ItemCompany company = companies.get(position);
        ViewUtil.INSTANCE.setTextView(holder.tvCompanyName, company.getCompanyName());
        // Status 1, 2 and 3 pick the waiting, certified and failed strings; any other value leaves
        // tvStatus unchanged.
        switch (company.getStatus()) {
            case 1:
                ViewUtil.INSTANCE.setTextView(holder.tvStatus, ResUtil.INSTANCE.str(R.string.wait_certification));
                break;
            case 2:
                ViewUtil.INSTANCE.setTextView(holder.tvStatus, ResUtil.INSTANCE.str(R.string.certificated));
                break;
            case 3:
                ViewUtil.INSTANCE.setTextView(holder.tvStatus, ResUtil.INSTANCE.str(R.string.certification_failed));
                break;
        }
        // Selected state comes from isAuthened rather than from the status code used for the text
        // above.
        holder.tvStatus.setSelected(company.isAuthened());
        holder.vi_company_default.setSelected(company.isDefault());
        // INVISIBLE hides the default marker but keeps its space in the layout.
        holder.vi_company_default.setVisibility(company.isAuthened() ? View.VISIBLE : View.INVISIBLE);
        // The handler captures this row's company; clicks on an unauthenticated company or on the
        // current default do nothing, otherwise the company goes to the listener if one was given.
        holder.vi_identify_company.setOnClickListener(view -> {
            if (!company.isAuthened()) {
                return;
            }
            if (company.isDefault()) {
                return;
            }
            if (listener != null) {
                listener.switchCompany(company);
            }
        });
        ViewUtil.INSTANCE.setTextView(holder.tvBuilding, company.getBuildingNames());
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    public interface SwitchCompanyListener {
        void switchCompany(ItemCompany company);
    }
}
