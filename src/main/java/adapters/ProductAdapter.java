/*
 * Fills the paywall's product list and keeps exactly one row marked as chosen. setItems copies the
 * given products into the adapter's own list, and onBindViewHolder builds each row from them. A
 * tap marks the product, rebinds every row and only then tells the listener. weekPrice and
 * yearlyPrice must be set before binding for the saving text to appear.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.noice_reducer.R;

import java.util.ArrayList;
import java.util.List;

import products.BillingProduct;

/**
 * The paywall's product rows: name, price, what the price is for, and for the yearly plan its
 * saving against 52 weeks of the weekly plan. A tapped row becomes the only selected one.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

    /**
     * Called after the tapped product is already marked selected and the rows are refreshed.
     */
    public interface ProductClickListener {
        void onProductClick(BillingProduct billingProduct);
    }

    /** Whole currency units of the weekly and yearly plans, set by the paywall (0 = unknown). */
    public long weekPrice;
    public long yearlyPrice;

    private final Context context;
    private final ProductClickListener listener;
    private final List<BillingProduct> items = new ArrayList<>();

    public ProductAdapter(Context context, ProductClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The selection flags live on the BillingProduct objects themselves, so products passed in
     * keep whatever selected state they already carry.
     */
    public void setItems(List<BillingProduct> products) {
        items.clear();
        items.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        BillingProduct product = items.get(position);
        holder.title.setText(product.getTitle());
        holder.price.setText(product.getPrice());
        holder.period.setText(periodText(product));
        holder.check.setChecked(product.isSelected());
        holder.itemView.setSelected(product.isSelected());
        // The lambda captures the product rather than the position, so a tap selects the product
        // this row was last bound to.
        holder.itemView.setOnClickListener(v -> select(product));
    }

    private void select(BillingProduct product) {
        // Compares by reference, so only that exact object stays selected. Rebinding all rows
        // clears the radio button on the previously chosen row.
        for (BillingProduct item : items) item.setSelected(item == product);
        notifyDataSetChanged();
        listener.onProductClick(product);
    }

    /**
     * An empty or null billing period means a one-time purchase. Otherwise the text grows as
     * trial, then billing period, then the yearly saving.
     */
    private String periodText(BillingProduct product) {
        String period = product.getBillingPeriod();
        if (period == null || period.isEmpty()) return context.getString(R.string.product_one_time);
        String text = context.getString(R.string.product_billed_every, describe(period));
        String trial = product.getFreeTrialPeriod();
        if (trial != null && !trial.isEmpty())
            text = context.getString(R.string.product_free_trial, describe(trial)) + ", " + text;
        if (period.endsWith("Y") && weekPrice > 0 && yearlyPrice > 0) {
            // Integer percent. For example, weekPrice 5 and yearlyPrice 130: 5*52 = 260,
            // 130*100/260 = 50, so the saving is 50. Zero or negative savings are left out.
            long saving = 100 - yearlyPrice * 100 / (weekPrice * 52);
            if (saving > 0) text += ", " + context.getString(R.string.product_saving, saving);
        }
        return text;
    }

    /** "P1W" gives "1 week", "P3D" gives "3 days". */
    static String describe(String isoPeriod) {
        String body = isoPeriod.startsWith("P") ? isoPeriod.substring(1) : isoPeriod;
        // A body shorter than two characters, such as "P", has no count and unit, so the input
        // comes back unchanged.
        if (body.length() < 2) return isoPeriod;
        String unit;
        switch (body.charAt(body.length() - 1)) {
            case 'D': unit = "day"; break;
            case 'W': unit = "week"; break;
            case 'M': unit = "month"; break;
            case 'Y': unit = "year"; break;
            // Unknown units return the original string unchanged.
            default: return isoPeriod;
        }
        String count = body.substring(0, body.length() - 1);
        // The count is kept as text, not parsed, so "P01W" gives "01 weeks".
        return count + " " + unit + ("1".equals(count) ? "" : "s");
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;
        final TextView period;
        final RadioButton check;

        ProductHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.product_title);
            price = itemView.findViewById(R.id.product_price);
            period = itemView.findViewById(R.id.product_period);
            check = itemView.findViewById(R.id.product_check);
        }
    }
}
