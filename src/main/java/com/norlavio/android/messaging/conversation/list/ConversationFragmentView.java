package com.norlavio.android.messaging.conversation.list;

import com.norlavio.android.models.Conversation;

import java.util.List;

/**
 * Interface for {@link ConversationFragment} to isolate methods for implementation
 */
public interface ConversationFragmentView {
    /**
     * Used to update view to show items
     *
     * @param items {@link List<Conversation>}
     */
    void addItemsToList(List<Conversation> items);

    /**
     * Add one item only
     *
     * @param conversation {@link Conversation}
     */
    void addItemToList(Conversation conversation);

    /**
     * Used to update current view
     */
    void updateList();

    /**
     * Used to update the view when item status has changed
     *
     * @param conversation {@link Conversation}
     */
    void updateItemStatus(Conversation conversation);

    /**
     * Used to show progress view
     */
    void showProgress();

    /**
     * Used to hide progress view
     */
    void hideProgress();

    /**
     * Show error view
     */
    void showError();

    /**
     * Used to show toast message
     *
     * @param message String
     */
    void showMessage(String message);

    /**
     * Invoked to populate the <code>ListView</code> or <code>RecyclerView</code>
     */
    void populateListView();

    /**
     * Used to show wallet loading dialog
     */
    void showWalletLoadingDialog();

    /**
     * Used to hide wallet loading dialog
     */
    void hideWalletLoadingDialog();

    /**
     * Used to show top up option when wallet balance is insufficient
     */
    void showTopupOptions();

    /**
     * Used to show failed message when wallet loading is error
     */
    void showFailedWalletLoad();
}
