/*
 * Shows playlists as rows with a cover image and a name, in the order of the list it is given. It
 * keeps that list by reference, so later changes to the list only appear after a notify call. Row
 * taps pass the adapter position to one listener that all instances share.
 */
package com.renvato.forall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvato.forAll.time2021.rfdscdz.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    View inflatedView;
    List<Playlist> playlists;
    /**
     * Static so the static holder class can reach it. Setting it through any adapter replaces it
     * for every adapter.
     */
    private static OnItemClickListener listener;

    public PlaylistAdapter(List<Playlist> playlists) {
        this.playlists = playlists;
        setHasStableIds(false);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        PlaylistAdapter.listener = listener;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder playlistViewHolder, final int pos) {
        // pos is only used right away during binding. Click handling reads the holder's current
        // position instead.
        playlistViewHolder.title.setText(playlists.get(pos).getName());
        Picasso.get().load(playlists.get(pos).getCoverUrl()).into(playlistViewHolder.cover);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);

        return new PlaylistViewHolder(inflatedView);
    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.pl_cov);
            title = itemView.findViewById(R.id.pl_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION (-1) while a row is being removed
                        // or before layout, and that -1 is passed on unchanged.
                        listener.onItemClick(getAdapterPosition());
                    }
                }

            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
