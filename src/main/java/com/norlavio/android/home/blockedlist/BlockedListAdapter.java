/*
 * Binds blocked-list entries to rows of a name and an unblock button. Each row first shows a name
 * cut from the entry's value, then sends a user search request on a pool thread and, if it
 * succeeds, replaces that text with the user's profile name. Unblock clicks go back to the
 * listener by position; the adapter itself never edits the list, which its owner swaps with
 * setPrivacyItemList and edits through getPrivacyItemList.
 */
package com.norlavio.android.home.blockedlist;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.search.SearchByUserNameRequest;
import com.norlavio.android.models.api.search.SearchByUserNameResponse;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.workers.PostRequestAsync;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

public class BlockedListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;

    private Activity context;
    private List<PrivacyItem> privacyItemList;
    private UnblockRequestListener unblockRequestListener;

    public BlockedListAdapter(Activity context,
                              List<PrivacyItem> privacyItemList,
                              UnblockRequestListener unblockRequestListener) {
        this.context = context;
        this.privacyItemList = privacyItemList;
        this.unblockRequestListener = unblockRequestListener;
        layoutInflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<PrivacyItem> getPrivacyItemList() {
        return privacyItemList;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
     * pick up the change.
     */
    public void setPrivacyItemList(List<PrivacyItem> privacyItemList) {
        this.privacyItemList = privacyItemList;
    }

    @Override
    public int getCount() {
        return privacyItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return privacyItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View eachView = convertView;
        BlockedListViewHolder blockedListViewHolder;

        PrivacyItem privacyItem = privacyItemList.get(position);
        // The display name comes from the entry's value through StringHelper.extractNameFromJid
        // and doubles as the row's tag.
        final String userName = StringHelper.extractNameFromJid(privacyItem.getValue());

        // New rows get a holder stored as their tag so recycled rows skip the view lookups.
        if (convertView == null) {

            eachView = layoutInflater.inflate(R.layout.item_blocked_list, null);
            blockedListViewHolder = new BlockedListViewHolder(eachView);

            eachView.setTag(blockedListViewHolder);
        } else {
            blockedListViewHolder = (BlockedListViewHolder) eachView.getTag();
        }

        // Tagging the name view with this user lets the search callback tell whether the row has
        // since been reused for someone else; the fallback name is shown until the search answers.
        blockedListViewHolder.profileName.setTag(userName);
        blockedListViewHolder.profileName.setText(userName);
        // Runs on every bind, so scrolling back to a row sends a new search request.
        setProfileName(blockedListViewHolder.profileName, userName);

        // A fresh listener per bind keeps the captured position in step with what the recycled row
        // now shows.
        blockedListViewHolder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockRequestListener.onUnblockClick(position);
            }
        });

        return eachView;
    }

    /**
     * Looks up the user by name and, on a successful response code with a user present, sets the
     * text to the user's profile name after StringHelper.convertToUTF8. A null response, another
     * code or a failure leaves the fallback name in place.
     */
    private void setProfileName(final TextView profileName, final String username) {

        // Held weakly so a pending request does not keep the row's view alive.
        final WeakReference<TextView> textViewWeakReference = new WeakReference<>(profileName);
        SearchByUserNameRequest searchRequest =
                SearchByUserNameRequest.generateRequest(username);
        JsonRequest jsonRequest =
                JsonRequest.generateSearchUserByUserNameRequest(searchRequest);
        PostRequestAsync postRequest =
                new PostRequestAsync(context, new PostRequestListener() {
                    @Override
                    public void onRequestSuccess(String response) {

                        if (response != null) {
                            Gson gson = new Gson();
                            SearchByUserNameResponse searchResponse =
                                    gson.fromJson(response, SearchByUserNameResponse.class);

                            if (ResponseCode.SUCCESSFUL.getResponseCode()
                                    .equals(searchResponse.getResponseCode())
                                    && searchResponse.getUser() != null) {

                                BaseUser baseUser = searchResponse.getUser();
                                // Only update the view if it still shows this user (views get recycled)
                                TextView textView = textViewWeakReference.get();
                                if (textView != null
                                        && textView.getTag() != null
                                        && textView.getTag().equals(username)) {

                                    textView.setText(StringHelper.convertToUTF8(
                                                    baseUser.getProfileName()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure() {
                        // NO OP
                    }
                });
        // If the pool rejects the request the row simply keeps its fallback name.
        try {
            postRequest.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new JsonRequest[]{jsonRequest});
        } catch (RejectedExecutionException e) {
            // NO OP
        }
    }

    /**
     * Caches the two child views of one row, stored as the row's tag.
     */
    private class BlockedListViewHolder {

        public TextView profileName;
        public Button unblock;

        public BlockedListViewHolder(View base) {

            profileName = (TextView) base.findViewById(R.id.profileName);
            unblock = (Button) base.findViewById(R.id.unblock);
        }
    }
}
