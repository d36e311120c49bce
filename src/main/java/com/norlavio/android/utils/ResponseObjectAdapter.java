/*
 * Lists a fixed array of lookup items, one text row each. getCount, getItem and getItemId all
 * index the same array, so positions and ids line up. Rows are recycled, with a ViewHolder kept in
 * each row's tag.
 */
package com.norlavio.android.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.api.ResponseObject;

/**
 * List adapter that shows the name of each lookup item in item_simple_text. getItem returns the
 * ResponseObject itself.
 */
public class ResponseObjectAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Must not be null, because getCount reads its length.
     */
    private ResponseObject[] responseObjects;

    public ResponseObjectAdapter(LayoutInflater layoutInflater, ResponseObject[] responseObjects) {
        this.layoutInflater = layoutInflater;
        this.responseObjects = responseObjects;
    }

    @Override
    public int getCount() {
        return responseObjects.length;
    }

    @Override
    public Object getItem(int position) {
        return responseObjects[position];
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the item's own id, not its position.
        return responseObjects[position].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated, and its TextView looked up, only once; reused rows get the holder
        // back from their tag. Passing false lets the row use the parent's layout params without
        // being attached to it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_simple_text, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every call because a recycled row still shows the name of the item it last held.
        viewHolder.actionItem.setText(responseObjects[position].getName());

        return convertView;
    }

    private class ViewHolder {

        public TextView actionItem;

        public ViewHolder(View base) {
            actionItem = (TextView) base.findViewById(R.id.actionItem);
        }
    }
}
