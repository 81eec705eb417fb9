package com.renvato.forall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvato.forAll.time2021.rfdscdz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list with name search. Tapping a row toggles its expanded flag, which shows or hides the
 * sub item with its link, rate and share buttons.
 */
public  class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> implements Filterable {
    View inflatedView;
    /**
     * channelHolder is the list being shown, possibly filtered, and unfilteredHolder is the full
     * list. Both are static, so the adapter constructed last sets them for every holder.
     */
    public static ChannelHolder channelHolder;
    public static ChannelHolder unfilteredHolder;



    private static ChannelClickListener clickListener;
    public static Context context;


    public ChannelAdapter(ChannelHolder channelHolder, Activity activity) {
        this.channelHolder = channelHolder;
        this.context = activity;

        unfilteredHolder = new ChannelHolder();
        // unfilteredHolder keeps the original list. publishResults replaces only channelHolder's
        // list, so each filter pass starts from the full set.
        unfilteredHolder.setChannels(channelHolder.getChannels());
        setHasStableIds(false);
    }

    @Override
    public int getItemCount() {
        return channelHolder.getChannels().size();
    }

    public void setOnItemClickListener(ChannelClickListener listener) {
        ChannelAdapter.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder channelViewHolder, final int pos) {


        final Channel channel = channelHolder.getChannels().get(pos);
        channelViewHolder.bindChannel(channel);

        // This replaces the row listener set in the holder constructor, so a row tap toggles the
        // expanded flag instead of calling clickListener.onItemClick. notifyItemChanged rebinds the
        // row so bindChannel updates subItem.
        channelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = channel.isExpanded();
                channel.setExpanded(!expanded);
                notifyItemChanged(pos);
            }
        });
        channelViewHolder.title.setText(channelHolder.getChannels().get(pos).getName());
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tvs_item, viewGroup, false);
        return new ChannelViewHolder(inflatedView);
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Channel> filtered = new ArrayList<>();
            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                filtered.addAll(unfilteredHolder.getChannels());
            } else {
                // Case-insensitive substring match on the trimmed query. For example, " SPO"
                // matches "Sports 1".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Channel item : unfilteredHolder.getChannels()) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            channelHolder.setChannels((List<Channel>) results.values);
            // The whole dataset changes at once, so items get no change animations.
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        Button rateButton,shareButton;
        Button linkButton;
        View subItem;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_name);
            subItem = itemView.findViewById(R.id.sub_item);
            linkButton = itemView.findViewById(R.id.Link1);
            rateButton = itemView.findViewById(R.id.btn_rate);
            shareButton = itemView.findViewById(R.id.btn_share);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(ChannelViewHolder.this.getAdapterPosition());
                    }
                }
            });
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position of the shown channel within the unfiltered list
                    int current = unfilteredHolder.getChannels().indexOf(channelHolder.getChannels().get(ChannelViewHolder.this.getAdapterPosition()));
                    if (clickListener != null) {
                        try {
                            // The listener gets both the shown position and the index in the full
                            // list.
                            clickListener.onLinkClick(ChannelViewHolder.this.getAdapterPosition(), current);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + context.getPackageName()));
                    // context is the Activity passed to the constructor, so no NEW_TASK flag is
                    // needed. Without an app store the store's web page opens instead.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The share text is the message resource followed directly by the package
                    // name.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareMessage)+context.getPackageName());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });


        }

        private void bindChannel(Channel channel) {
            boolean isExpanded = channel.isExpanded();
            // Expanded rows show the sub item. Other rows collapse it with GONE, so it takes no
            // space.
            subItem.setVisibility(isExpanded ? View.VISIBLE : View.GONE);


            if (!channelHolder.getChannels().get(getAdapterPosition()).getLinks().equals("1")) {
                linkButton.setVisibility(View.VISIBLE);

            } else {
                linkButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * The link handler logs an InterruptedException and drops it.
     */
    public interface ChannelClickListener {
        public void onItemClick(int position);
        public void onLinkClick(int position,int current) throws InterruptedException;
    }
}
