/*
 * Shows one chat thread in a ListView and loads it through a presenter, which calls back into this
 * fragment to add rows, toggle progress and show wallet dialogs. Row taps go to download or resend
 * checks and open location or attachment screens. Long presses reveal delete, copy and cancel
 * controls, and trade accept and decline arrive through TransactionRequestListener. Accepting a
 * trade may first require a PIN activity, so the chosen conversation, trade message and row
 * position are held in fields across onActivityResult and onResume. The host activity must
 * implement ConversationFragmentScrollListener, and a local "conversation_refresh" broadcast
 * re-notifies the adapter.
 */
package com.norlavio.android.messaging.conversation.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavio.android.Cheeriest;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.location.LocationActivity;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.login.SecurityPinActivity;
import com.norlavio.android.messaging.conversation.attachments.view.ViewAttachmentsActivity;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.LocationMessage;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.utils.AppClipboardManager;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.wallet.topup.PaymentMethodSelectionActivity;
import com.norlavio.android.workers.PersistDeleteMessageAsync;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fragment for handling messages list
 */
public class ConversationFragment extends Fragment implements ConversationFragmentView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener
        , TransactionRequestListener {

    /**
     * Number of onScroll callbacks, each with the first visible row moving up, needed before the
     * host activity is told of an upward scroll.
     */
    private static final int scrollTolerance = 4;

    /**
     * Conversation partner id, read from the "jid" argument in onCreate and passed to the adapter,
     * the presenter and the location screen; it stays null if no arguments were set.
     */
    private String jid;
    /**
     * The list handed to the adapter; every add, remove and status change in this class mutates it
     * in place and then notifies the adapter, so it must not be reassigned after onCreateView.
     */
    private List<Conversation> conversations;
    public ConversationFragmentAdapter adapter;

    private ListView conversationList;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Upward scroll steps since the last trigger, idle state or resume; compared against
     * scrollTolerance.
     */
    private int scrolledItems;
    /**
     * First visible position from the previous onScroll call, compared with the new one to tell
     * the scroll direction.
     */
    private int visibleItem;

    /**
     * Together with currentTradeMessage, the trade waiting for PIN confirmation: set in
     * onTradeAcceptClick, used in onActivityResult and cleared in onResume.
     */
    private Conversation currentConversation;
    private TradeMessage currentTradeMessage;
    /**
     * Adapter position of the row whose accept or decline was last pressed, so the top-up and
     * wallet-failure dialogs can re-enable that row's buttons.
     */
    private Integer currentItemForTopupPosition;
    /**
     * Position from the last row tap, used by onOriginalDeleted to remove by index.
     */
    private Integer currentConversationPosition;

    private ConversationFragmentPresenter presenter;
    private ConversationFragmentScrollListener scrollListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param jid String
     * @return ConversationFragment
     */
    public static ConversationFragment newInstance(String jid) {
        // The jid travels in the argument bundle, which survives fragment recreation; onCreate
        // reads it back.
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString("jid", jid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default constructor
     */
    public ConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jid = getArguments().getString("jid");
        }
        // The presenter receives this fragment as its view and builds its own worker.
        presenter = new ConversationFragmentPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver only re-notifies the adapter on a refresh broadcast; it does not reload
        // data from the presenter.
        LocalBroadcastManager.getInstance(Cheeriest.getAppContext()).registerReceiver(conversationUpdateReceiver,
                new IntentFilter("conversation_refresh"));
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        conversationList = (ListView) view.findViewById(R.id.conversationList);
        conversationList.setDivider(null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Non-cancelable, so the wallet loading dialog stays up until hideWalletLoadingDialog
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        conversationList.setOnItemClickListener(this);
        conversationList.setOnItemLongClickListener(this);
        conversationList.setOnScrollListener(this);
        // The adapter must be set before populateListView runs, because fetched rows arrive
        // through addItemsToList, which notifies this adapter.
        conversations = ConversationProvider.getInstance().getConversationList();
        adapter = new ConversationFragmentAdapter(getActivity(), conversations, jid, this);
        conversationList.setAdapter(adapter);
        populateListView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a PIN-confirmed trade has already
        // been sent to the presenter by the time these fields are cleared.
        scrolledItems = 0;
        // The row position is kept while a PIN-checked trade is in progress, so its dialogs can
        // still re-enable the row.
        if (currentConversation == null) {
            currentItemForTopupPosition = null;
        }
        currentConversation = null;
        currentTradeMessage = null;
        currentConversationPosition = null;
        // Refreshes rows for changes made to the list while the fragment was paused.
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Cheeriest.getAppContext()).unregisterReceiver(conversationUpdateReceiver);
    }

    @Override
    public void addItemsToList(List<Conversation> conversations) {
        // Appends rather than replaces; a full reload relies on populateListView having cleared
        // the list first.
        for (Conversation c : conversations) {
            this.conversations.add(c);
        }
        updateList();
    }

    @Override
    public void addItemToList(Conversation conversation) {
        conversations.add(conversation);
        updateList();
    }

    @Override
    public void updateList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Enforces the host contract at attach time; a host that does not implement the scroll
            // listener fails with an exception carrying the activity's string.
            scrollListener = (ConversationFragmentScrollListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scrollListener = null;
        conversationList = null;
        System.gc();
    }

    @Override
    public void showError() {
        showMessage(getString(R.string.generic_error_message));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void populateListView() {
        // Clears first, then the presenter shows progress and the worker's result comes back
        // through conversationRetrieveSuccess to addItemsToList.
        conversations.clear();
        presenter.fillData(getActivity(), jid);
    }

    @Override
    public void updateItemStatus(Conversation conversation) {
        // Scans from the end, so only the most recent row with a matching packet id is updated;
        // the adapter is not notified here, so the change shows on the next updateList.
        for (int i = conversations.size() - 1; i >= 0; --i) {
            if (conversations.get(i).getPacketId().equals(conversation.getPacketId())) {
                conversations.get(i).setStatus(conversation.getStatus());
                break;
            }
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showWalletLoadingDialog() {
        progressDialog.setMessage(getString(R.string.loading_wallet_balance));
        // The presenter calls hideWalletLoadingDialog on wallet failure, insufficient balance and
        // trade start, and those calls are what close this dialog.
        progressDialog.show();
    }

    @Override
    public void hideWalletLoadingDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTradeAcceptClick(int position) {
        Conversation conversation = (Conversation) adapter.getItem(position);
        // When the stored PIN setting equals "check_transaction", acceptance waits for
        // SecurityPinActivity to return RESULT_OK; otherwise the presenter accepts right away.
        if (SharedPreferencesProvider.getSecuredPin().equals("check_transaction")) {
            Intent intent = new Intent(getActivity(), SecurityPinActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_CONFIRM_PIN);
            // disable the transition animation
            getActivity().overridePendingTransition(0, 0);
            // The body is parsed as TradeMessage JSON; onActivityResult only checks that the
            // result is non-null before accepting.
            Gson gson = new Gson();
            TradeMessage tradeMessage = gson.fromJson(conversation.getBody(),
                    TradeMessage.class);
            currentConversation = conversation;
            currentTradeMessage = tradeMessage;
        } else
            presenter.acceptTradeRequest(Cheeriest.getAppContext(), jid, conversation);
        // Recorded on both paths, so a later top-up or wallet-failure dialog can re-enable this
        // row's accept and decline buttons.
        currentItemForTopupPosition = position;
    }

    @Override
    public void onTradeDeclineClick(int position) {
        Conversation conversation = (Conversation) adapter.getItem(position);
        presenter.declineTradeRequest(Cheeriest.getAppContext(), jid, conversation);
        // Declines skip the PIN check and are sent at once; the position is still kept for the
        // dialogs.
        currentItemForTopupPosition = position;
    }

    @Override
    public void onContentClick(int position) {
        // Passes the same extras as onOpenAttachment: attachment path, subject as the message
        // type, trade details and sender.
        Conversation conversation = (Conversation) adapter.getItem(position);
        Intent mediaIntent = new Intent(getActivity(), ViewAttachmentsActivity.class);
        mediaIntent.putExtra("path", conversation.getAttachmentsPath());
        mediaIntent.putExtra("data", conversation.getSubject());
        mediaIntent.putExtra("trade_details", conversation.getTradeDetails());
        mediaIntent.putExtra("jid", conversation.getFrom());
        startActivity(mediaIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Stored before anything can fail, so onOriginalDeleted, which the resend check may
            // invoke, knows which index to remove.
            currentConversationPosition = position;
            Conversation conversation = (Conversation) adapterView.getItemAtPosition(position);
            String messageType = conversation.getSubject();
            // Rows still "Pending" ignore taps, so a message that is still being sent is neither
            // rechecked nor opened.
            if (!conversation.getStatus().equals("Pending")) { // check if to check resend if message is already sending
                String name = StringHelper.extractNameFromJid(conversation.getTag());
                String from = StringHelper.extractNameFromJid(conversation.getFrom());
                // Equal names from tag and sender route to the download check, otherwise to the
                // resend check; both report through resendCheckListener.
                if (name.equals(from))
                    presenter.checkIfForDownload(Cheeriest.getAppContext(), conversation, resendCheckListener);
                else
                    presenter.checkIfForResend(Cheeriest.getAppContext(), conversation, resendCheckListener);
                // Location messages also open the map screen, with coordinates parsed from the
                // JSON body, in addition to the check above.
                if (messageType.equals(MessageType.LOCATION.getMessageType())) {
                    Gson gson = new Gson();
                    LocationMessage locationMessage = gson.fromJson(conversation.getBody(),
                            LocationMessage.class);
                    Intent locationIntent = new Intent(getActivity(), LocationActivity.class);
                    locationIntent.putExtra("jid", jid);
                    locationIntent.putExtra("latitude", locationMessage.getLatitude());
                    locationIntent.putExtra("longitude", locationMessage.getLongitude());
                    startActivity(locationIntent);
                }
            }
        } catch (NullPointerException e) {
            // A null field or an unparsable body anywhere above ends in the generic error toast.
            showError();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // All controls are looked up inside the pressed row's view, so showing and hiding affects
        // only that row.
        final Conversation conversation = (Conversation) adapterView.getItemAtPosition(position);
        final LinearLayout controlHolder = (LinearLayout) view.findViewById(R.id.controlHolder);
        final Button buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
        Button buttonCopy = (Button) view.findViewById(R.id.buttonCopy);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        // Copy is offered only for plain chat messages; other message types hide the button.
        if (conversation.getSubject().equals(MessageType.CHAT.getMessageType())) {
            try {
                buttonCopy.setVisibility(View.VISIBLE);
            } catch (NullPointerException ex) {
            }
        } else {
            try {
                buttonCopy.setVisibility(View.GONE);
            } catch (NullPointerException ex) {
            }
        }
        try {
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete runs on the thread pool; the row leaves the list only in
                    // onTransactionSuccess, and the error callback leaves the list unchanged.
                    PersistDeleteMessageAsync task = new PersistDeleteMessageAsync(Cheeriest.getAppContext(), new DatabaseTransactionListener() {
                        @Override
                        public void onTransactionSuccess(Object result) {
                            controlHolder.setVisibility(View.GONE);
                            // This runs only after the delete has persisted, and it removes the
                            // conversation captured at the long press.
                            conversations.remove(conversation);
                            updateList();
                        }

                        @Override
                        public void onTransactionError() {

                        }
                    });
                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
                    } catch (RejectedExecutionException ex) {
                        // If the executor rejects the task, a toast is shown and nothing is
                        // deleted.
                        showMessage(getString(R.string.delete_chat_error_message));
                    }
                }
            });
            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppClipboardManager appClipboardManager = new AppClipboardManager();
                    appClipboardManager.copyToClipboard(Cheeriest.getAppContext(), conversation.getBody());
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlHolder.setVisibility(View.GONE);
                }
            });
            // The controls hide themselves 2000 ms later through a Handler on the main thread,
            // whether or not a button was pressed.
            controlHolder.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlHolder.setVisibility(View.GONE);
                }
            }, 2000);
        } catch (NullPointerException ex) {
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Stopping resets the count, so the tolerance must be reached within one continuous
            // scroll.
            scrolledItems = 0;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only scrolls of conversationList are tracked; other lists are ignored.
        switch (absListView.getId()) {
            case R.id.conversationList:
                // Example: previous first visible 10, then callbacks with 9, 8, 7, 6 raise the
                // count to 1, 2, 3, 4; at 4 it resets and onScrollUp fires.
                if (visibleItem > firstVisibleItem) { //scrolling up
                    scrolledItems++;
                    if (scrolledItems >= scrollTolerance) {
                        scrolledItems = 0;
                        scrollListener.onScrollUp();
                    }
                }
                if (visibleItem < firstVisibleItem) { // scrolling down
                    // Any downward step discards upward progress.
                    scrolledItems = 0;
                }
                // Updated on every callback, including ones where the position did not change.
                visibleItem = firstVisibleItem;
        }
    }

    private BroadcastReceiver conversationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };


    /**
     * Implemented by the host activity; called once each time scrollTolerance upward steps are
     * counted.
     */
    public interface ConversationFragmentScrollListener {
        void onScrollUp();
    }

    public interface ConversationClickListener {
        void onOpenAttachment(Conversation conversation);
    }

    /**
     * Extends ConversationClickListener so the one resendCheckListener object can be passed to
     * both the download check and the resend check.
     */
    public interface ResendCheckListener extends ConversationClickListener {
        void onResending();

        void onResendNotPermitted();

        void onResendFailed();

        void onResendSuccess(Conversation conversation);

        void onOriginalDeleted();
    }

    private ResendCheckListener resendCheckListener = new ResendCheckListener() {
        @Override
        public void onOpenAttachment(Conversation conversation) {
            Intent mediaIntent = new Intent(getActivity(), ViewAttachmentsActivity.class);
            mediaIntent.putExtra("path", conversation.getAttachmentsPath());
            mediaIntent.putExtra("data", conversation.getSubject());
            mediaIntent.putExtra("trade_details", conversation.getTradeDetails());
            mediaIntent.putExtra("jid", conversation.getFrom());
            startActivity(mediaIntent);
        }

        @Override
        public void onResending() {
            showMessage(getString(R.string.resend_message));
        }

        @Override
        public void onResendNotPermitted() {
            showMessage(getString(R.string.trade_retry_error_message));
        }

        @Override
        public void onResendFailed() {
            showMessage(Cheeriest.getAppContext().getString(R.string.message_sending_failed));
        }

        @Override
        public void onResendSuccess(Conversation conversation) {
            // A resent message goes into the provider's list and a thread update is broadcast,
            // rather than calling addItemToList here.
            ConversationProvider conversationProvider = ConversationProvider.getInstance();
            conversationProvider.getConversationList().add(conversation);
            conversationProvider.broadcastConversationThreadUpdateEvent();
        }

        @Override
        public void onOriginalDeleted() {
            // intValue() forces List.remove(int), removing by index rather than by object. It
            // relies on the position stored in onItemClick, and the adapter is refreshed after.
            conversations.remove(currentConversationPosition.intValue());
            updateList();
        }
    };

    /**
     * Shared by the top-up dialog's cancel button and the wallet-failure OK button; both dismiss
     * and re-enable the stored row's trade buttons.
     */
    private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (currentItemForTopupPosition != null) {
                reenableTradeControls(currentItemForTopupPosition);
            }
        }
    };

    /**
     * Opens payment method selection in top-up mode; this path does not re-enable the row's
     * buttons.
     */
    private DialogInterface.OnClickListener dialogTopupListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent topupIntent = new Intent(Cheeriest.getAppContext(), PaymentMethodSelectionActivity.class);
            topupIntent.putExtra("TOP_UP", true);
            startActivity(topupIntent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the PIN request code counts; any other result, including other
        // request codes, drops the pending trade.
        boolean isValidated = resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_CONFIRM_PIN;
        if (isValidated) {
            // Both fields are set together in onTradeAcceptClick; the check skips acceptance if
            // they have already been cleared.
            if (currentConversation != null && currentTradeMessage != null) {
                presenter.acceptTradeRequest(Cheeriest.getAppContext(), jid, currentConversation);
            }
        } else {
            currentConversation = null;
            currentTradeMessage = null;
        }
    }

    @Override
    public void showTopupOptions() {
        try {
            String message = getString(R.string.topup_trade);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.topup_methods);
            dialogBuilder.setIcon(R.drawable.ic_action_warning);
            dialogBuilder.setMessage(message);
            dialogBuilder.setNegativeButton(R.string.label_cancel, dialogCancelListener);
            dialogBuilder.setPositiveButton(R.string.label_topup, dialogTopupListener);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            // The message TextView is looked up after show(), once the dialog has built its views,
            // then enlarged and centered.
            TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
            msgTxt.setTextSize(15.0F);
            msgTxt.setGravity(Gravity.CENTER);
        } catch (Exception e) {
        }
    }

    @Override
    public void showFailedWalletLoad() {
        try {
            String message = getString(R.string.loading_wallet_balance_failed);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.label_wallet);
            dialogBuilder.setIcon(R.drawable.ic_action_warning);
            dialogBuilder.setMessage(message);
            // A single OK button reuses dialogCancelListener, so closing this dialog also
            // re-enables the row's trade buttons.
            dialogBuilder.setNegativeButton(R.string.label_ok, dialogCancelListener);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
            msgTxt.setTextSize(15.0F);
            msgTxt.setGravity(Gravity.CENTER);
        } catch (Exception e) {
        }
    }

    private void reenableTradeControls(int itemPosition) {
        // Converts an adapter position to a child index. Example: first visible 13 with one header
        // gives 12, so itemPosition 15 maps to child 3; rows off screen are skipped, since the
        // adapter rebinds them when they return.
        int firstVis = conversationList.getFirstVisiblePosition() - conversationList.getHeaderViewsCount();
        int childIndex = itemPosition - firstVis;
        if (childIndex >= 0 && childIndex < conversationList.getChildCount()) {
            View itemView = conversationList.getChildAt(childIndex);
            try {
                // A row view without these buttons throws here, and the exception is caught so
                // nothing changes.
                Button buttonAccept = (Button) itemView.findViewById(R.id.buttonAccept);
                Button buttonDecline = (Button) itemView.findViewById(R.id.buttonDecline);
                buttonAccept.setEnabled(true);
                buttonDecline.setEnabled(true);
            } catch (NullPointerException e) {
            }
        }
    }
}
