/*
 * Binds a list of provider models to RecyclerView rows that show the provider name with its active
 * count. The list is kept by reference, so its contents are read at bind time and at click time. A
 * row tap records the model in GpsContexs.curProvider, then hands it with its position to the
 * ProviderInterface supplied by the caller.
 */
package com.norvilix.gpsinstaller;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ProviderListAdapter extends RecyclerView.Adapter<ProviderListAdapter.ProviderListModel> {
    private Context context;
    private List<ProviderModel> list;
    private LayoutInflater inflater;
    ProviderInterface pInterface;
    ProviderModel providerModel;
    Activity activity;
    public ProviderListAdapter(Activity activity, Context context, List<ProviderModel> completeList, ProviderInterface providerInterface) {
        this.context = context;
        this.list = completeList;
        this.pInterface=providerInterface;
        this.activity=activity;

    }
    @Override
    public ProviderListModel onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.providerlist, parent, false);
        ProviderListModel holder = new ProviderListModel(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ProviderListModel holder, int position) {
        providerModel = list.get(position);

        // A row reads, for example, "North ( 12 )" for the name North with an active count of 12.
        holder.providerName.setText(providerModel.getParentProvider()+ " ( "+providerModel.getActive()+" )");

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ProviderListModel extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView providerName;
        public ProviderListModel(View itemView) {
            super(itemView);
            providerName = (TextView) itemView.findViewById(R.id.providerName);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's index in list, as the adapter holds it now.
            int id = getAdapterPosition();
            ProviderModel clc = list.get(id);
            // Set before the callback so that ProviderActivity, started from it, finds this model.
            GpsContexs.curProvider=clc;
            pInterface.callback(clc, v, id);

        }

    }
}
