/*
 * Dialog listing delete and block actions for one conversation passed as a parcelable argument.
 * Any choice first notifies the host activity, which must implement DeleteDialogFragmentListener.
 * Block then sends remove and unsubscribe requests and adds the tag to the privacy list. Every
 * choice ends with the presenter deleting the conversation's stored data. A successful delete
 * calls back here to clear the stored message count and tell the activity.
 */
package com.norlavio.android.messaging.conversations.list.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavio.android.R;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.xmpp.PrivacyListHolder;
import com.norlavio.android.workers.SendRemoveRequestAsync;
import com.norlavio.android.workers.SendUnsubscribedRequestAsync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DeleteDialogFragment extends DialogFragment
        implements DeleteDialogCallback, AdapterView.OnItemClickListener {

    /**
     * Set in onAttach from the host activity; item clicks and delete success both go through it.
     */
    DeleteDialogFragmentListener mListener;
    DeleteDialogPresenter deleteDialogPresenter;
    private ListView actionList;
    private List<String> actionItems;
    private DeleteDialogFragmentAdapter deleteDialogFragmentAdapter;
    private Conversations conversations;

    /**
     * Arguments survive fragment recreation, so the conversation is read back in onCreate rather
     * than passed to a constructor.
     */
    public static DeleteDialogFragment newInstance(Conversations conversations) {
        DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("conversations", conversations);
        deleteDialogFragment.setArguments(args);

        return deleteDialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conversations = (Conversations) getArguments().get("conversations");
        }
        // The presenter receives this fragment as its DeleteDialogCallback, which routes a
        // successful delete back to onDeleteSuccess.
        deleteDialogPresenter = new DeleteDialogPresenterImpl(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View actionDialog = inflater.inflate(R.layout.fragment_delete_dialog, null);

        actionList = (ListView) actionDialog.findViewById(R.id.actionsList);
        actionList.setDivider(null);

        // The displayed rows and the click handling share this one list, so a clicked position
        // maps straight to its label.
        actionItems = createList();
        deleteDialogFragmentAdapter = new DeleteDialogFragmentAdapter(getActivity(), actionItems);
        actionList.setAdapter(deleteDialogFragmentAdapter);
        actionList.setOnItemClickListener(this);

        builder.setView(actionDialog)
                .setNegativeButton(R.string.dialog_label_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Cancel only dismisses the dialog; nothing is deleted and the
                                // listener is not called.
                                DeleteDialogFragment.this.getDialog().cancel();
                            }
                        });

        return builder.create();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view,
                            final int position, final long l) {
        // The activity is notified before any action runs, for both delete and block.
        mListener.onDialogPositiveClick(DeleteDialogFragment.this, conversations);

        Resources resources = getResources();
        String actionItem = actionItems.get(position);
        // Actions are told apart by comparing the clicked label to the localized block string, so
        // the two labels must stay distinct in every locale.
        if (actionItem.equals(resources.getString(R.string.dialog_label_block))) {
            String userTag = conversations.getTag();
            try {
                // Both requests are fire-and-forget on the thread pool. A rejected task is
                // ignored, and the privacy list entry is still added.
                new SendRemoveRequestAsync().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, userTag);
            } catch (RejectedExecutionException ree) {

            }
            try {
                new SendUnsubscribedRequestAsync().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, userTag);
            } catch (RejectedExecutionException ree) {

            }
            PrivacyListHolder.getInstance().addItemToPrivacyList(userTag);
        }

        // Runs for every item, so block also deletes the conversation.
        deleteDialogPresenter.deleteData(getActivity(), conversations.getTag());
    }

    private List<String> createList() {
        // The order sets positions: delete at 0, block at 1.
        List<String> actions = new ArrayList<>();

        Resources resources = getResources();
        actions.add(resources.getString(R.string.dialog_label_delete));
        actions.add(resources.getString(R.string.dialog_label_block));

        return actions;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast when the host activity cannot receive dialog events.
            mListener = (DeleteDialogFragmentListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDeleteSuccess() {
        // The count key is built from the conversation's name, not its tag.
        updateTotalMessageCount(conversations.getName());
        mListener.onDeleteSuccess();
    }

    private void updateTotalMessageCount(final String tag) {
        SharedPreferences sp = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();

        String jointLabel = StringHelper.extractNameFromJid(tag);
        // If extractNameFromJid returns "user1", the key removed is message_count_user1. When the
        // key is absent, no edit is applied.
        String spTag = "message_count_" + jointLabel;

        if (sp.contains(spTag)) {
            editor.remove(spTag);
            editor.apply();
        }
    }

    /**
     * Implemented by the host activity. onDialogNegativeClick is declared but not called from this
     * dialog.
     */
    public interface DeleteDialogFragmentListener {

        void onDialogPositiveClick(final DialogFragment dialog, Conversations conversations);

        void onDialogNegativeClick(final DialogFragment dialog);

        void onDeleteSuccess();
    }
    
}
