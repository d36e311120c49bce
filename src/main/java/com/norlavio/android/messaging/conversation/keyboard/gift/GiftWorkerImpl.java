/*
 * Does the network work for sending gifts and reports each outcome to the GiftPresenter passed to
 * its constructor. loadWallet fetches the wallet, hands the formatted balance to the presenter and
 * records the wallet status name in walletStatus. sendGift reads that field, so a successful
 * loadWallet has to finish before a gift can be sent. A permitted status leads to initTrade, which
 * asks the payments service to freeze the amount. If that succeeds, sendGiftRequest sends a GIFT
 * chat message carrying the trade token. Success is reported only after that message is persisted,
 * and the conversation is then added to the shared conversation list.
 */
package com.norlavio.android.messaging.conversation.keyboard.gift;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.norlavio.android.R;
import com.norlavio.android.login.PostRequestListener;
import com.norlavio.android.messaging.conversation.keyboard.SendMessageListener;
import com.norlavio.android.models.CheersMessage;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.models.TradeMessage;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.JsonRequest;
import com.norlavio.android.models.api.ResponseCode;
import com.norlavio.android.models.api.trade.TradeInitRequest;
import com.norlavio.android.models.api.trade.TradeResponse;
import com.norlavio.android.models.api.wallet.WalletRequest;
import com.norlavio.android.models.api.wallet.WalletResponse;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ChatProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.workers.CheckGiftsAsync;
import com.norlavio.android.workers.PaymentsInitTradeAsync;
import com.norlavio.android.workers.PostRequestAsync;
import com.norlavio.android.workers.SendMessageAsync;
import com.norlavio.android.workers.UpdateConversationsAsync;
import com.google.gson.Gson;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.chat.Chat;

public class GiftWorkerImpl implements GiftWorker {

    private final String TAG = GiftWorkerImpl.class.getName();

    private GiftPresenter giftPresenter;
    /**
     * Wallet status name from the last loadWallet response. It is null until a load succeeds, and
     * most failures reset it to null, which makes sendGift report a wallet load failure.
     */
    private String walletStatus;

    public GiftWorkerImpl (GiftPresenter giftPresenter) {
        this.giftPresenter = giftPresenter;

        walletStatus = null;
    }


    @Override
    public void loadWallet() {
        WalletRequest walletRequest = WalletRequest.generateRequest();
        JsonRequest jsonRequest = JsonRequest.generateWalletRequest(walletRequest);

        // The listener runs when the request finishes, so the presenter callbacks and the
        // walletStatus update happen there and not in loadWallet itself.
        PostRequestAsync task = new PostRequestAsync(new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {
                if (response != null) {
                    Gson gson = new Gson();

                    WalletResponse walletResponse = gson.fromJson(response, WalletResponse.class);

                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(walletResponse.getResponseCode())) {

                        // A successful response without an amount sends nothing to the presenter
                        // but still records the status below. The amount string is parsed and
                        // reformatted to two decimals in the default locale, so "12.5" becomes
                        // "12.50".
                        if (walletResponse.getAmount() != null) {
                            String currencyCode = walletResponse.getBaseCurrency().getCurrencyCode();
                            Double amount = Double.parseDouble(walletResponse.getAmount());

                            giftPresenter.onLoadWalletSuccess(currencyCode, String.format("%.2f", amount));
                        }

                        // Only the status name is kept, because sendGift compares it against fixed
                        // names.
                        if (walletResponse.getCheersWalletStatus() != null) {
                            walletStatus = walletResponse.getCheersWalletStatus().getName();
                        } else {
                            walletStatus = null;
                        }
                    } else {
                        walletStatus = null;
                        giftPresenter.onWalletLoadFail();
                    }
                } else {
                    // A null body reports a load failure but leaves walletStatus as the previous
                    // load set it.
                    giftPresenter.onWalletLoadFail();
                }
            }

            @Override
            public void onRequestFailure() {
                giftPresenter.onWalletLoadFail();
                walletStatus = null;
            }
        });

        try {
            // Runs on the shared thread pool so it can overlap other AsyncTasks instead of waiting
            // on the serial default executor. If the pool rejects the task, no presenter callback
            // is made.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonRequest);
        } catch (RejectedExecutionException e) {
        }
    }

    @Override
    public void sendGift(Context context, String jid, String profileName, long giftId, String giftType, double amount) {
        // Three status names permit a trade. For example, "Active Level 2" goes to initTrade, null
        // reports a load failure, and any other name reports a status error, including one that
        // differs only in case.
        if (walletStatus == null) {
            giftPresenter.onWalletLoadFail();
        } else if (walletStatus.equals("Active Level 1") || walletStatus.equals("Pending Activation Level 2") || walletStatus.equals("Active Level 2")){
            initTrade(context, jid, profileName, giftId, giftType, amount);
        } else {
            giftPresenter.onWalletStatusFail();
        }
    }

    @Override
    public void checkGifts(Context context) {
        CheckGiftsAsync task = new CheckGiftsAsync(context);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Builds a trade-init request from the stored user profile's credentials, the recipient name
     * extracted from the jid, and the gift amount as the freeze amount. It then sends the request
     * with the GIFT message type. The response code selects one outcome: success continues to
     * sendGiftRequest, session and status errors become local broadcasts, and each remaining known
     * code maps to one presenter callback.
     */
    private void initTrade(final Context context, final String jid, final String profileName, final long giftId, final String giftType, final double amount) {
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        AppLocationManager appLocationManager = AppLocationManager.getInstance();
        Location location = appLocationManager.getLocation();

        TradeInitRequest tradeInitRequest = new TradeInitRequest();
        tradeInitRequest.setEmail(userProfile.getEmail());
        tradeInitRequest.setAccessToken(userProfile.getAccessToken());
        tradeInitRequest.setDeviceUid(userProfile.getDeviceUid());
        // Coordinates are sent only when a location is available; otherwise the request leaves
        // them unset.
        if (location != null) {
            tradeInitRequest.setLatitude(location.getLatitude());
            tradeInitRequest.setLongitude(location.getLongitude());
        }
        tradeInitRequest.setRecipientUserName(StringHelper.extractNameFromJid(jid));
        tradeInitRequest.setFreezeAmount(amount);

        PaymentsInitTradeAsync task = new PaymentsInitTradeAsync(new PostRequestListener() {
            @Override
            public void onRequestSuccess(String response) {

                if (response != null) {

                    Gson gson = new Gson();

                    TradeResponse tradeResponse = gson.fromJson(response, TradeResponse.class);

                    if (ResponseCode.SUCCESSFUL.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        // The server's trade amount is carried forward alongside the requested
                        // amount, and the returned token goes into the chat message body.
                        double tradeAmount = tradeResponse.getTradeAmount();
                        sendGiftRequest(context, jid, profileName, giftId, giftType, amount, tradeAmount, tradeResponse.getToken());
                    } else if (ResponseCode.INVALID_DEVICE.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        // Invalid device and invalid token both send the same "invalid_session"
                        // broadcast and make no presenter call.
                        broadCastInvalidDeviceEvent(context);
                    } else if (ResponseCode.INVALID_TOKEN.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        broadCastInvalidDeviceEvent(context);
                    } else if (ResponseCode.INVALID_STATUS.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        // An invalid status is broadcast as "invalid_status", also without a
                        // presenter call.
                        broadCastInvalidUserStatusEvent(context);
                    } else if (ResponseCode.INSUFFICIENT_CASH.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onInsufficientBalance();
                    } else if (ResponseCode.INVALID_USER.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onInvalidUser();
                    } else if (ResponseCode.TRANSACTION_NOT_ALLOWED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onTransactionNotAllowed();
                    } else if (ResponseCode.DAILY_LIMIT_EXCEEDED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onDailyLimitExceeded();
                    } else if (ResponseCode.SENDER_BLOCKED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onSenderWalletBlocked();
                    } else if (ResponseCode.RECEIVER_BLOCKED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onReceiverWalletBlocked();
                    } else if (ResponseCode.WALLET_NOT_BALANCED.getResponseCode().equals(tradeResponse.getResponseCode())) {
                        giftPresenter.onWalletNotBalanced();
                    } else {
                        // Any unrecognised code is reported as a generic send failure, as are a
                        // null body and a failed request.
                        giftPresenter.onSendGiftFail();
                    }

                } else {
                    giftPresenter.onSendGiftFail();
                }
            }

            @Override
            public void onRequestFailure() {
                giftPresenter.onSendGiftFail();
            }
        }, MessageType.GIFT);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tradeInitRequest);
        } catch (RejectedExecutionException e) {
            // A rejected task is reported here, so the view leaves its progress state.
            giftPresenter.onSendGiftFail();
        }
    }

    /**
     * Wraps the trade in a TradeMessage, serializes it to JSON as the chat message body, and sends
     * it through the current chat. With giftId 42, both the message key and the attachment name
     * become "42". The TradeMessage price is the server's tradeAmount, while the CheersMessage
     * amount keeps the requested value.
     */
    private void sendGiftRequest(final Context context, final String jid, final String profileName, long giftId, final String giftType, double amount, double tradeAmount, String token) {
        Gson gson = new Gson();

        TradeMessage tradeMessage = new TradeMessage();
        tradeMessage.setKey(String.valueOf(giftId));
        tradeMessage.setPrice(tradeAmount);
        tradeMessage.setToken(token);
        tradeMessage.setType(giftType);

        CheersMessage cheersMessage = new CheersMessage();
        cheersMessage.setTo(jid);
        cheersMessage.setProfileName(profileName);
        cheersMessage.setMessageType(MessageType.GIFT);
        cheersMessage.setAttachmentName(String.valueOf(giftId));
        cheersMessage.setBody(gson.toJson(tradeMessage));
        cheersMessage.setAmount(amount);
        cheersMessage.setTradeAmount(tradeAmount);

        Chat chat = ChatProvider.getInstance().getChat();
        // sendMessageSuccess and persistError make no callback, so success is reported only from
        // persistSuccess.
        SendMessageAsync task = new SendMessageAsync(context, chat, new SendMessageListener() {
            @Override
            public void sendMessageError() {
                // A send error shows a toast and reports a send failure to the presenter.
                Toast.makeText(context, context.getString(R.string.message_sending_failed), Toast.LENGTH_SHORT).show();
                giftPresenter.onSendGiftFail();
            }

            @Override
            public void sendMessageSuccess() {

            }

            @Override
            public void persistError() {
            }

            @Override
            public void persistSuccess(Conversation conversation) {
                // The persisted conversation is appended to the shared list and listeners are
                // notified before UpdateConversationsAsync runs with it on the thread pool.
                giftPresenter.onSendGiftSuccess();
                ConversationProvider conversationProvider = ConversationProvider.getInstance();
                conversationProvider.getConversationList().add(conversation);
                conversationProvider.broadcastConversationThreadUpdateEvent();

                UpdateConversationsAsync task = new UpdateConversationsAsync(context);
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conversation);
                } catch (RejectedExecutionException e) {
                }
            }

        });

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cheersMessage);
        } catch (RejectedExecutionException e) {
            // The message was never queued, so the trade obtained above is reported as a send
            // failure.
            giftPresenter.onSendGiftFail();
        }
    }

    /**
     * sendBroadcastSync delivers to registered local receivers before returning, so their handling
     * finishes inside the trade callback.
     */
    private void broadCastInvalidDeviceEvent(Context context) {
        Intent intent = new Intent("invalid_session");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(intent);
    }

    private void broadCastInvalidUserStatusEvent(Context context) {
        // Delivered synchronously in the same way, using the "invalid_status" action.
        Intent intent = new Intent("invalid_status");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(intent);
    }

}
