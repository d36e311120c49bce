/*
 * Shows the blocked-list entries and lets the user unblock one. On create it attaches an adapter
 * to an empty list, then starts LoadPrivacyList, whose callbacks toggle the progress bar and
 * switch between the list, an empty message and a not-connected message. Unblocking removes the
 * entry from both PrivacyListHolder and the adapter's list. Analytics sessions open in onStart and
 * close in onStop.
 */
package com.norlavio.android.home.blockedlist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

public class BlockedListActivity extends BaseActivity implements BlockedListView,
        UnblockRequestListener {

    private final String TAG = BlockedListActivity.class.getName();

    private ListView blockedListView;
    private RelativeLayout emptyMessageHolder;
    private TextView emptyTextHeadline;
    private ProgressBar progressBar;
    private BlockedListAdapter blockedListAdapter;
    private List<PrivacyItem> privacyItemList;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        blockedListView = (ListView) findViewById(R.id.blockedListView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyMessageHolder = (RelativeLayout) findViewById(R.id.emptyMessageHolder);
        emptyTextHeadline = (TextView) findViewById(R.id.emptyTextHeadline);

        // Starts empty so the list view has an adapter before loading finishes; onListEmpty later
        // rebinds the adapter to this same empty list.
        privacyItemList = new ArrayList<>();
        blockedListAdapter = new BlockedListAdapter(this, privacyItemList, this);
        blockedListView.setAdapter(blockedListAdapter);

        // The task calls onLoadStarted from its background thread and the other callbacks from
        // onPostExecute on the main thread, ending each run with onLoadCompleted.
        LoadPrivacyList task = new LoadPrivacyList(new LoadBlockedListListener() {
            @Override
            public void onLoadStarted() {
                showProgress();
            }

            @Override
            public void onLoadCompleted() {
                hideProgress();
            }

            @Override
            public void onListEmpty() {
                blockedListAdapter.setPrivacyItemList(privacyItemList);
                blockedListAdapter.notifyDataSetChanged();
                showEmpty();
            }

            @Override
            public void onListLoaded(List<PrivacyItem> privacyItemList) {
                // The adapter switches to the loaded list itself, so the privacyItemList field
                // stays the initial empty list.
                blockedListAdapter.setPrivacyItemList(privacyItemList);
                blockedListAdapter.notifyDataSetChanged();
                showContent();
            }

            @Override
            public void onNoConnection() {
                showNotConnected();
            }
        });
        // If the thread pool rejects the task, nothing is loaded and the screen stays in its
        // initial layout.
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
        }

        FlurryAgent.logEvent("ViewBlockedList");
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showContent() {
        blockedListView.setVisibility(View.VISIBLE);
        emptyMessageHolder.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        blockedListView.setVisibility(View.GONE);
        emptyTextHeadline.setText(getString(R.string.message_no_blocked_list_text));
        emptyMessageHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotConnected() {
        blockedListView.setVisibility(View.GONE);
        emptyTextHeadline.setText(getString(R.string.message_not_connected_blocked_list_text));
        emptyMessageHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // NO OP
    }

    @Override
    public void showProgress() {
        // Posted to the main looper because onLoadStarted calls this from the loader's background
        // thread, where views must not be touched.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        // Posted the same way, so it runs after any show request posted earlier.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onUnblockClick(int position) {
        FlurryAgent.logEvent("UnblockUseronBlockedList");
        // The position comes from the row's click listener, set on each bind, so it indexes the
        // adapter's current list.
        PrivacyItem privacyItem = (PrivacyItem) blockedListAdapter.getItem(position);
        // The holder is given the item's value, the same string the adapter turns into a display
        // name.
        PrivacyListHolder.getInstance().removeItemFromPrivacyList(privacyItem.getValue());

        // Removing from the adapter's own list, then notifying, drops the row without reloading;
        // once the list is empty the empty message replaces the list view.
        blockedListAdapter.getPrivacyItemList().remove(privacyItem);
        blockedListAdapter.notifyDataSetChanged();

        if (blockedListAdapter.getPrivacyItemList().isEmpty()) {
            showEmpty();
        }
    }

    /**
     * Events LoadPrivacyList reports: start and completion bracket each run, and exactly one of
     * empty, loaded or no connection is reported in between.
     */
    public interface LoadBlockedListListener {

        void onLoadStarted();

        void onLoadCompleted();

        void onListEmpty();

        void onListLoaded(List<PrivacyItem> privacyItemList);

        void onNoConnection();
    }
}
