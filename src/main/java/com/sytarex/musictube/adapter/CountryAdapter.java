/*
 * Binds CountryEntity objects to rows that show a flag image, loaded from the entity's image URL,
 * and the country name. The list given to the constructor or to setCountries is read directly by
 * getCount and getView. Each replacement calls notifyDataSetChanged so an attached list redraws.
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
import com.sytarex.musictube.classr.entry.CountryEntity;
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<CountryEntity> {
    private Context context;
    private ArrayList<CountryEntity> countries;
    ImageLoader imageLoader;

    public CountryAdapter(Context context, ArrayList<CountryEntity> countryEntities) {
        super(context, R.layout.item_country_list);
        this.context = context;
        // setCountries can run before the image loader is created, because it only stores the list
        // and notifies, and no row is bound yet.
        setCountries(countryEntities);
        imageLoader = new ImageLoader(context, -1);
    }

    @Override
    public int getCount() {
        return getCountries().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public ArrayList<CountryEntity> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<CountryEntity> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // Only a fresh row is inflated, with its name and flag views cached in a ViewHolder tag.
        // Recycled rows skip the lookups and only rebind data.
        if (view == null) {
            vh = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_country_list, null);
            vh.nameView  = (TextView) view.findViewById(R.id.tv_countryname);
            vh.flagView  = (ImageView) view.findViewById(R.id.img_coutry);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final CountryEntity country = getCountries().get(position);
        String stringURL = country.getImage();
        imageLoader.displayImage(stringURL, vh.flagView, true);
        vh.nameView.setText(country.getName());
        return view;
    }

    public static class ViewHolder {
        public TextView nameView;
        public ImageView flagView;
    }

}
