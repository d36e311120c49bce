/*
 * Shows nearby users in a grid and acts as the view for a presenter. onCreateView builds the
 * presenter, wires the prompt, grid and swipe-refresh views, and asks for the first page. The
 * presenter's callbacks then switch between the center progress bar, the results grid and a prompt
 * text for the error, no-result and no-location states. Reaching the end of a list of more than 12
 * users requests the next page, and pull-to-refresh starts again from page 1. A background task
 * builds the adapter's S3 client, and hideProgress leaves the bars up until that task finishes.
 */
package com.norlavio.android.people.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.photo.PhotoManager;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.models.UserData;
import com.norlavio.android.people.details.DisplayProfileActivity;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.data.PeopleNearbyProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PeopleNearbyFragment extends Fragment implements PeopleNearbyView {

    public static final String TAG = PeopleNearbyFragment.class.getSimpleName();

    public static final int ACTIVITY_RESULT_UPDATED_NEARBY_FILTERS = 1;

    private View nearbyUsersResultLayout;
    private GridView nearbyUsersResultGrid;
    private ProgressBar progressBar;
    private ProgressBar progressBarBottom;
    private View promptLayout;
    private TextView promptText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from initResultGrid until the S3 task's onPostExecute runs or the executor rejects the
     * task.
     */
    private boolean amazonS3ClientInitializing;
    private PeopleNearbyAdapter peopleNearbyAdapter;
    private PeopleNearbyPresenter peopleNearbyPresenter;
    /**
     * The list the provider returns right after initResultGrid resets it; the adapter is built
     * with this list.
     */
    private List<UserData> userDataList;

    /**
     * The filter item is shown only to logged-in users, and the search-again item is always hidden
     * on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        boolean isLoggedIn = UserProfileProvider.getInstance().getUserProfile().isLoggedIn();
        MenuItem filters = menu.findItem(R.id.action_nearby_filter);
        if(isLoggedIn) {
            filters.setVisible(true);
        } else {
            filters.setVisible(false);
        }
        MenuItem searchAgain = menu.findItem(R.id.action_search_again);
        searchAgain.setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: the presenter must exist before showNearbyUsers, and initPrompt runs
        // before initResultGrid because a rejected S3 task makes initResultGrid call showError,
        // which uses the prompt views.
        View rootView = inflater.inflate(R.layout.fragment_people_nearby, container, false);
        peopleNearbyPresenter = new PeopleNearbyPresenterImpl(this);
        initPrompt(rootView);
        initResultGrid(rootView);
        initProgress();
        showProgress();
        showNearbyUsers();
        return rootView;
    }

    /**
     * getString throws IllegalStateException once the fragment is detached, for example when a
     * load finishes after the user has left. The exception is swallowed, and any view changes made
     * before it stay in place. The same holds for the other show methods that set prompt text.
     */
    @Override
    public void showError() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            nearbyUsersResultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            promptText.setText(getString(R.string.nearby_failed_no_connection));
        } catch (IllegalStateException e ) {
            //do nothing
        }
    }

    @Override
    public void showConnectionError() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            nearbyUsersResultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            promptText.setText(getString(R.string.nearby_failed_no_connection));
        } catch ( IllegalStateException e ) {
            //do nothing
        }
    }

    @Override
    public void showNoResult() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            nearbyUsersResultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            promptText.setText(getString(R.string.nearby_no_results));
        } catch (IllegalStateException e ) {
            //do nothing
        }
    }

    @Override
    public void showRequestTimedOut() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            nearbyUsersResultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            promptText.setText(getString(R.string.nearby_failed_no_connection));
        } catch (IllegalStateException e ) {
            //do nothing
        }
    }

    /**
     * setRefreshing is called on the calling thread, while the rest is posted to the main looper.
     * This re-enables the grid that onRefresh disabled, and the adapter redraws from its list.
     */
    @Override
    public void updateList() {
        swipeRefreshLayout.setRefreshing(false);
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            public void run() {
                nearbyUsersResultGrid.setEnabled(true);
                try {
                    peopleNearbyAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    //do nothing
                }
                nearbyUsersResultLayout.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBarBottom.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showNearbyUsers() {
        // The application context is passed, so the presenter and worker get no reference to the
        // activity.
        peopleNearbyPresenter.fillData(getActivity().getApplicationContext());
    }

    @Override
    public void navigateToProfile(UserData user) {
        // The user goes in as a Parcelable and the wallet status as its name string. Changing a
        // key string changes what the receiving activity finds under that key.
        Bundle args = new Bundle();
        args.putParcelable("user_profile", user);
        args.putString("WALLET_STATUS", user.getWalletStatusId().getName());
        Intent intent = new Intent(getActivity(), DisplayProfileActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void showProgress() {
        nearbyUsersResultLayout.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBarBottom.setVisibility(View.GONE);
    }

    /**
     * While the S3 client is still being built, neither bar is hidden here, and onPostExecute does
     * not hide them either.
     */
    @Override
    public void hideProgress() {
        if(amazonS3ClientInitializing == true) {
            // do nothing, as we are waiting for this Async Task to complete first.
        } else {
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoLocation() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            nearbyUsersResultLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            promptText.setText(getString(R.string.nearby_failed_no_location));

        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the provider's list, so it relies on the adapter showing that list
        // in the same order.
        navigateToProfile(PeopleNearbyProvider.getInstance().getNearbyList().get(position));
    }

    /**
     * Fling and touch scroll both cancel all pending PhotoManager work and reset the adapter's
     * just-loaded value. The idle state changes nothing.
     */
    @Override // abs listview
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            PhotoManager.cancelAll();
            try {
                peopleNearbyAdapter.setJustLoaded("");
            } catch (NullPointerException e) {
                //do nothing
            }
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
            PhotoManager.cancelAll();
            try {
                peopleNearbyAdapter.setJustLoaded("");
            } catch (NullPointerException e) {
                //do nothing
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {

        //endless scroller
        boolean loadMore = PeopleNearbyProvider.getInstance().getNearbyList().size() > 12
                && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount != 0;
        // Example: with 20 users loaded, firstVisibleItem 14 and 6 visible, 14 + 6 == 20, so the
        // next page is requested. Repeated scroll callbacks at the end call showNearbyUsers again,
        // but the presenter's isLoading flag drops them until the load ends. With 12 or fewer
        // users, no more pages are requested.
        if(loadMore) {
            showBottomProgress();
            showNearbyUsers();
        } else {
            progressBarBottom.setVisibility(View.GONE);
        }

        //swipe to refresh
        int topRowVerticalPosition =
                (nearbyUsersResultGrid == null || nearbyUsersResultGrid.getChildCount() == 0) ?
                        0 : nearbyUsersResultGrid.getChildAt(0).getTop();
        // Pull-to-refresh is enabled only when the first item is visible and its row's top is at
        // or below the grid's top. An empty grid counts as being at the top.
        swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }

    /**
     * The step order has reasons. Cached pictures of users in conversations are dropped so they
     * are fetched again. resetPageNumber also clears the presenter's loading flag, so the reload
     * is not blocked by a request still in flight. The grid stays disabled until updateList
     * re-enables it.
     */
    @Override
    public void onRefresh() {
        removeCachedProfilePicsOfUsersOnConversationThreadToInitiateUpdate();
        swipeRefreshLayout.setRefreshing(true);
        peopleNearbyPresenter.resetPageNumber();
        promptLayout.setVisibility(View.GONE);
        nearbyUsersResultGrid.setEnabled(false);
        showNearbyUsers();
    }

    /**
     * Unlike showProgress, this keeps the grid visible and shows only the bottom bar while the
     * next page loads.
     */
    private void showBottomProgress() {
        nearbyUsersResultLayout.setVisibility(View.VISIBLE);
        progressBarBottom.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
    }

    private void initProgress() {}

    private void initResultGrid(View rootView) {
        nearbyUsersResultLayout = rootView.findViewById(R.id.nearbyUsersResultLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.nearbySwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        nearbyUsersResultGrid = (GridView) rootView.findViewById(R.id.nearbyUsersGrid);
        nearbyUsersResultGrid.setFastScrollEnabled(false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBarBottom = (ProgressBar) rootView.findViewById(R.id.nearbyBottomProgress);
        // Each view creation replaces the provider's list with a new empty one, so results from
        // earlier views are dropped.
        PeopleNearbyProvider.getInstance().setNearbyList(new ArrayList<UserData>());
        userDataList = PeopleNearbyProvider.getInstance().getNearbyList();
        peopleNearbyAdapter = new PeopleNearbyAdapter(getActivity(), userDataList, null);
        amazonS3ClientInitializing = true;
        peopleNearbyAdapter = new PeopleNearbyAdapter(getActivity(), userDataList, null);
        nearbyUsersResultGrid.setAdapter(peopleNearbyAdapter);
        InitS3Client initS3Client = new InitS3Client(this.getActivity());
        //if an exception is thrown, we'll have a problem where we're still waiting for the S3Client to Initialize in the AsyncTask, but the Activity has started.
        try {
            // If the executor rejects the task, the flag is cleared so hideProgress works, and the
            // error prompt is shown.
            initS3Client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            amazonS3ClientInitializing = false;
            showError();
        }
        // The listeners are attached last, after the adapter is set.
        nearbyUsersResultGrid.setOnItemClickListener(this);
        nearbyUsersResultGrid.setOnScrollListener(this);
    }

    private void initPrompt(View rootView) {
        promptLayout = rootView.findViewById(R.id.nearbyPromptLayout);
        promptText = (TextView) rootView.findViewById(R.id.nearbyPromptText);
    }

    /**
     * Bitmap cache entries are keyed here by each conversation's name. An empty conversation list
     * removes nothing.
     */
    private void removeCachedProfilePicsOfUsersOnConversationThreadToInitiateUpdate() {
        BitmapCache myBitmapCache = BitmapCache.getInstance();
        List<Conversations> conversationsList = ConversationsProvider.getInstance().getConversationsList();
            for (Conversations conversations : conversationsList) {
                myBitmapCache.removeBitmapFromCache(conversations.getName());
            }
    }

    /**
     * Builds the S3 client off the main thread and hands it to the adapter on the main thread.
     */
    private class InitS3Client extends AsyncTask<Void,Void,AmazonS3Client> {

        Activity activity;

        private InitS3Client(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected AmazonS3Client doInBackground(Void... voids) {
            AmazonS3Client client = null;
            try {
                // This uses the fragment's getActivity(), not the stored activity field. A
                // detached fragment causes a NullPointerException, which is swallowed, so the task
                // returns a null client.
                client = AuthenticationUtils.getS3Client(getActivity().getApplicationContext());
            } catch (NullPointerException e) {
                //do nothing
            }
            return client;
        }

        @Override
        protected void onPostExecute(AmazonS3Client client) {
            // The client may be null here, and the adapter gets it either way, so the flag is
            // always cleared.
            peopleNearbyAdapter.setAmazonS3Client(client);
            amazonS3ClientInitializing = false;
        }

    }

}
