/*
 * Supplies the home screen's list rows from a list of HomeMenu entries, filling each row's image
 * and text from the entry at that position. The list is held by reference, so the row count
 * follows the caller's list.
 */
package com.norlavio.android.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.HomeMenu;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {
    List<HomeMenu> homeMenus;
    Context context;

    HomeMenuAdapter(Context context, List<HomeMenu> homeMenus) {
        this.context = context;
        this.homeMenus = homeMenus;
    }

    @Override
    public int getCount() {
        return homeMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return homeMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index whose entry equals the one at this position, so with equal
        // entries at 0 and 2, position 2 reports id 0.
        return homeMenus.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and refilled below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_home, null);
        }
        ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
        TextView textViewMenu = (TextView) convertView.findViewById(R.id.textViewMenu);
        HomeMenu menu_position = homeMenus.get(position);
        imageViewMenu.setImageResource(menu_position.getHomeMenuIcon());
        textViewMenu.setText(menu_position.getHomeMenu());

        return convertView;
    }
}
