/*
 * List adapter that shows each action label as one text row. Recycled rows are reused through a
 * holder stored in the view tag.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;

import java.util.List;

public class DeleteDialogFragmentAdapter extends BaseAdapter {

    private List<String> actionItems;

    private Activity context;

    /**
     * Fetched once from the activity in the constructor and used for every new row.
     */
    private LayoutInflater layoutInflater = null;

    public DeleteDialogFragmentAdapter(final Activity activity, List<String> actionItems) {
        this.context = activity;
        this.actionItems = actionItems;

        layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return actionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return actionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no separate ids, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActionViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is supplied. Its TextView lookup is
            // cached in the holder so later binds skip findViewById.
            convertView = layoutInflater.inflate(R.layout.item_simple_text, null);

            viewHolder = new ActionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionViewHolder) convertView.getTag();
        }

        // Text is set on every call, since a recycled row still shows its previous label.
        viewHolder.actionItem.setText(actionItems.get(position));
        return convertView;
    }

    private class ActionViewHolder {

        public TextView actionItem;

        public ActionViewHolder(final View base) {
            actionItem = (TextView) base.findViewById(R.id.actionItem);
        }
    }

}
