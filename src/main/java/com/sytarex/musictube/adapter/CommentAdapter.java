/*
 * Binds a list of YoutubeComment objects to rows that show an avatar, a user name and the comment
 * text. The list is held in a field and never handed to ArrayAdapter's own storage, so getCount
 * and getView read that field. setComments replaces the list and addComments grows it, and both
 * then call notifyDataSetChanged so an attached list redraws.
 */
package com.sytarex.musictube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.utilitys.YoutubeComment;
import com.music.net.ImageLoader;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<YoutubeComment> {
    private Context context;
    private List<YoutubeComment> comments ;
    ImageLoader imageLoader;

    public CommentAdapter(Context context, List<YoutubeComment> comments) {
        // Only the layout id reaches the superclass, so ArrayAdapter's internal list stays empty
        // and the count has to come from the comments field.
        super(context, R.layout.item_comment);
        this.context = context;
        imageLoader = new ImageLoader(context, -1);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return getComments().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when no recycled view is offered. Its three child views are
        // looked up once and kept in a ViewHolder stored as the tag.
        if (view == null) {
            vh = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_comment, null);
            vh.iconView = (ImageView) view.findViewById(R.id.ivIcon);
            vh.commentView = (TextView) view.findViewById(R.id.tvComment);
            vh.nameView = (TextView) view.findViewById(R.id.tvName);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Every view is rebound on each call, so a recycled row never keeps the previous comment.
        YoutubeComment entity = getComments().get(position);
        String stringURL = entity.getAvatarUrl();
        imageLoader.displayImage(stringURL, vh.iconView, true);
        vh.commentView.setText(entity.getComment());
        vh.nameView.setText(entity.getUserName());
        return view;
    }


    private class ViewHolder {
        ImageView iconView;
        TextView commentView;
        TextView nameView;
    }

    public List<YoutubeComment> getComments() {
        return comments;
    }

    public void setComments(List<YoutubeComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list object in place, so that list must accept add, and any other
     * holder of it sees the new items.
     */
    public void addComments(List<YoutubeComment> comments){
        for (YoutubeComment comment: comments) {
            this.comments.add(comment);
        }
        notifyDataSetChanged();
    }
}
