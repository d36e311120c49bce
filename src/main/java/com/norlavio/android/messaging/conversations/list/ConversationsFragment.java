/*
 * Shows the list of conversation summaries held by the ConversationsProvider singleton and keeps
 * it current. Two local broadcasts, "presence_refresh" and "conversations_refresh", both lead to
 * updateList, which reads the provider again on the main thread. When the provider is empty, the
 * presenter is asked to fill it and a spinner shows meanwhile. An S3 client is built in the
 * background and handed to the adapter. A tap clears the unread count and passes the item to the
 * host activity, and a long press opens a delete dialog. Receivers are registered in onCreateView
 * and unregistered in onDestroy.
 */
package com.norlavio.android.messaging.conversations.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.messaging.conversations.list.actions.DeleteDialogFragment;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ConversationsFragment extends Fragment implements ConversationsFragmentView,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final String TAG = ConversationsFragment.class.getName();

    /**
     * A new adapter is created on every onResume, so this reference changes each time the fragment
     * resumes.
     */
    public ConversationsFragmentAdapter conversationsFragmentAdapter;
    private ListView conversationsListView;
    private ProgressBar progressBar;
    private RelativeLayout emptyMessageHolder;
    private ConversationsClickListener conversationsClickListener;
    private ConversationsFragmentPresenter conversationsFragmentPresenter;

    public interface ConversationsClickListener {
        void onConversationsItemSelected(Conversations conversations);
    }

    public static ConversationsFragment newInstance() {
        ConversationsFragment fragment = new ConversationsFragment();
        return fragment;
    }

    public ConversationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered with the application context, matching the unregister calls in onDestroy.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(presenceRefreshReceiver, new IntentFilter("presence_refresh"));
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(conversationsUpdateReceiver, new IntentFilter("conversations_refresh"));

        conversationsFragmentPresenter = new ConversationsFragmentPresenterImpl(this);

        View view = inflater.inflate(R.layout.fragment_conversations, container, false);

        conversationsListView = (ListView) view.findViewById(R.id.conversationsList);
        emptyMessageHolder = (RelativeLayout) view.findViewById(R.id.emptyMessageHolder);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        conversationsListView.setOnItemClickListener(this);
        conversationsListView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ConversationsProvider conversationsProvider = ConversationsProvider.getInstance();
        List<Conversations> newConversationsList = conversationsProvider.getConversationsList();

        // The adapter starts from the provider's current list. updateList later swaps in the
        // provider's list and notifies the adapter.
        conversationsFragmentAdapter = new ConversationsFragmentAdapter(getActivity(), newConversationsList, null);

        conversationsListView.setAdapter(conversationsFragmentAdapter);

        // Cleared until InitS3Client sets a fresh client in onPostExecute.
        conversationsFragmentAdapter.setAmazonS3Client(null);

        InitS3Client initS3Client = new InitS3Client(getActivity());
        try {
            initS3Client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (RejectedExecutionException re) {
            showError();
        }

        // Shows the spinner and asks the presenter to load only when the provider is empty.
        populateListView();

        // With an empty list the spinner stays up. It is hidden when updateList later shows
        // content or the empty message, or when the S3 task finishes after data has arrived.
        if(conversationsProvider.getConversationsList().isEmpty()) {
            showProgress();

        } else {

            updateList();

            showContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(presenceRefreshReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(conversationsUpdateReceiver);
    }

    @Override
    public void showError() {
        // Posting to the main looper lets background code call this and the other view methods
        // that post.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showEmpty() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                hideProgress();
                conversationsListView.setVisibility(View.GONE);
                emptyMessageHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showContent() {
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                hideProgress();
                conversationsListView.setVisibility(View.VISIBLE);
                emptyMessageHolder.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateList() {
        // The list is read inside the posted runnable, so it reflects the provider at the moment
        // it runs on the main thread. A non-empty list shows content and refreshes the adapter. An
        // empty list shows the empty message.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                List<Conversations> conversationsList = ConversationsProvider.getInstance().getConversationsList();
                if(conversationsList.size() > 0) {
                    showContent();
                    try {
                        conversationsFragmentAdapter.setConversationsList(conversationsList);
                        conversationsFragmentAdapter.notifyDataSetChanged();

                    } catch (NullPointerException npe) { }

                } else {
                    showEmpty();
                }
            }
        });
    }

    @Override
    public void populateListView() {
        // The spinner is set directly rather than posted, so this must be called on the main
        // thread.
        showProgress();

        List<Conversations> conversationsList = ConversationsProvider.getInstance().getConversationsList();
        if(conversationsList.isEmpty()) {
            // When cached summaries exist, nothing is fetched and the existing list is used.
            conversationsFragmentPresenter.fillData(getActivity());
        }
    }

    @Override
    public void showProgress() {
        // Unlike the posted methods, this touches the view directly and needs the main thread.
        // populateListView calls it directly, and showContent and showEmpty call hideProgress from
        // inside their posted runnables.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ConversationsClickListener. Otherwise the
            // ClassCastException is rethrown with the activity's toString as its message.
            conversationsClickListener = (ConversationsClickListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no reference to the activity after detach.
        conversationsClickListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The host's menu must contain all three items, because findItem returns null for a
        // missing id.
        MenuItem item = menu.findItem(R.id.action_compose);
        item.setVisible(true);

        MenuItem filterItem = menu.findItem(R.id.action_nearby_filter);
        filterItem.setVisible(false);

        MenuItem searchAgain = menu.findItem(R.id.action_search_again);
        searchAgain.setVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Conversations conversations = (Conversations) parent.getItemAtPosition(position);

        // Clears the unread count in the shared list before the redraw and before the host opens
        // the conversation.
        updateContent(conversations);

        updateList();

        conversationsClickListener.onConversationsItemSelected(conversations);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Conversations conversations = (Conversations) parent.getItemAtPosition(position);

        try {
            // An IllegalStateException from show is swallowed, so the dialog just does not appear.
            // Returning true consumes the long press, so no item click follows.
            DialogFragment newFragment = DeleteDialogFragment.newInstance(conversations);
            newFragment.show(getActivity().getSupportFragmentManager(), "DeleteDialogFragment");

        } catch (IllegalStateException isse) {
        }

        return true;
    }

    /**
     * Matches items by the name part of each tag and updates only the first match. It copies the
     * clicked item's fields and sets the new-message count to an empty string.
     */
    private void updateContent(final Conversations conversations) {
        ConversationsProvider provider = ConversationsProvider.getInstance();
        List<Conversations> conversationsList = provider.getConversationsList();

        final String tag = conversations.getTag();
        String conversationTag = StringHelper.extractNameFromJid(tag);

        for(Conversations conversationItem : conversationsList) {
            String name = StringHelper.extractNameFromJid(conversationItem.getTag());
            if (name.equals(conversationTag)) {

                conversationItem.setName(conversations.getName());
                conversationItem.setProfileName(conversations.getProfileName());
                conversationItem.setLastMessageSnippet(conversations.getLastMessageSnippet());
                conversationItem.setLastMessageDate(conversations.getLastMessageDate());
                conversationItem.setTag(conversations.getTag());

                conversationItem.setNewMessageCount("");

                break;
            }
        }
    }

    /**
     * Builds the S3 client on a pool thread so the main thread is not blocked. onPostExecute then
     * runs on the main thread and gives the client to the adapter.
     */
    private class InitS3Client extends AsyncTask<Void, Void, AmazonS3Client> {

        Activity activity;

        private InitS3Client(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected AmazonS3Client doInBackground(Void... voids) {
            AmazonS3Client amazonS3Client = null;

            try {
                // If getActivity() returns null because the fragment has detached, the exception
                // is caught and a null client is passed on.
                amazonS3Client = AuthenticationUtils.getS3Client(getActivity().getApplicationContext());

            } catch (NullPointerException npe) { }

            return amazonS3Client;
        }

        @Override
        protected void onPostExecute(AmazonS3Client amazonS3Client) {
            conversationsFragmentAdapter.setAmazonS3Client(amazonS3Client);

            // Hides the spinner once the client is set, unless the list is still empty.
            if(!ConversationsProvider.getInstance().getConversationsList().isEmpty()) {
                hideProgress();
            }
        }
    }

    /**
     * Both receivers do the same thing: redraw from the provider's current list.
     */
    private BroadcastReceiver presenceRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    private BroadcastReceiver conversationsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

}
