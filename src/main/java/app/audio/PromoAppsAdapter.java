/*
 * Binds a list of promo apps into rows that show a white title and an icon loaded with Glide, and
 * passes row taps on to a listener. setItems replaces both the list and the context Glide loads
 * with, then redraws every row. Until then the list is empty and no rows are bound.
 */
package app.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draranor.noice_reducer.R;

import java.util.ArrayList;

public class PromoAppsAdapter extends RecyclerView.Adapter<PromoAppsAdapter.PromoViewHolder> {


    /**
     * Starts empty, so getItemCount is zero before setItems is called.
     */
    private ArrayList<PromoApp> items = new ArrayList<>();
    private PromoAppsAdapter.OnPromoClickListener listener;
    private Context context;

    public PromoAppsAdapter() {
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommanded_app_recycler, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PromoAppsAdapter.PromoViewHolder holder, final int position) {
        final PromoApp item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setTextColor(Color.WHITE);
        // The loading drawable shows until Glide delivers the icon.
        Glide.with(context).load(item.getIcon()).placeholder(R.drawable.loading).into(holder.iconView);



        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list plus the position captured at bind time, so the listener
                // must be set before any tap.
                listener.onPromoClick(items, position);
            }
        });

    }

    public void setListener(OnPromoClickListener listener) {
        this.listener = listener;
    }

    public void setItems(Context context, ArrayList<PromoApp> items) {
        // Stores the caller's list itself rather than a copy, so the caller's later edits change
        // this data too but are not redrawn without another notify call.
        this.items = items;
        this.context = context;
        Log.d("TAG", "setItems: promo " + items.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class PromoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        View layout;

        public PromoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvAppTitle);
            iconView = view.findViewById(R.id.ivAppIcon);
            layout = view.findViewById(R.id.acDynamicPromoAppsLay);
        }

    }


    public interface OnPromoClickListener {
        void onPromoClick(ArrayList<PromoApp> promoApps, int position);
    }
}
