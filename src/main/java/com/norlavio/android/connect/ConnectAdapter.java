/*
 * Backs a list view with a list of Connect entries, reusing a recycled row when one is passed in
 * and otherwise inflating item_connect. Each row's text is set from the entry's menu label.
 */
package com.norlavio.android.connect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.Connect;

import java.util.List;

public class ConnectAdapter extends BaseAdapter {

    Context context;
    List<Connect> connectMenus;

    /**
     * The list is kept by reference, so later changes to it appear in the list view once the
     * adapter is notified.
     */
    ConnectAdapter(Context context, List<Connect> connectMenus) {
        this.context = context;
        this.connectMenus = connectMenus;
    }

    @Override
    public int getCount() {
        return this.connectMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return this.connectMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so entries that compare equal share one id; for
        // distinct entries the id equals the position.
        return this.connectMenus.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater messageInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row's layout parameters are not applied from
            // the list.
            view = messageInflater.inflate(R.layout.item_connect, null);
        }

        final TextView textViewConnectMenu = (TextView) view.findViewById(R.id.textViewConnectMenu);
        final Connect menu_position = this.connectMenus.get(position);
        textViewConnectMenu.setText(menu_position.getConnectMenu());

        return view;
    }

}
