/*
 * Turns the transaction list into rows of two kinds. Header rows show a long date and the running
 * balance. Detail rows show a time, a sent or received description, a signed and colored amount,
 * and an asterisk while processing. The adapter reads the activity's list directly, so rows added
 * there appear after notifyDataSetChanged. getView reuses recycled views through a view holder
 * stored as the view's tag. This works because getItemViewType keeps headers and details in
 * separate recycle pools.
 */
package com.norlavio.android.wallet.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.models.TransactionData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DETAIL = 1;
    /**
     * Number of row types reported to the ListView. It must match the number of distinct values
     * getItemViewType can return.
     */
    private static final int TYPE_MAX = 2;

    private List<TransactionData> transactionDataList;
    private Activity context;
    private LayoutInflater layoutInflater = null;

    public TransactionHistoryAdapter(Activity context, List<TransactionData> transactionDataList) {
        this.context = context;
        this.transactionDataList = transactionDataList;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int pos) {
        TransactionData transactionData = transactionDataList.get(pos);
        return transactionData.isHeader() ? TYPE_HEADER : TYPE_DETAIL;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX;
    }

    @Override
    public int getCount() {
        return transactionDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return transactionDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int type = getItemViewType(position);
        TransactionDataViewHolder transactionDataViewHolder;

        if (convertView == null) {
            switch (type) {
                case TYPE_HEADER:
                    view = layoutInflater.inflate(R.layout.item_transaction_header, null);
                    break;

                case TYPE_DETAIL:
                    view = layoutInflater.inflate(R.layout.item_transaction_detail, null);
                    break;
            }
            transactionDataViewHolder = new TransactionDataViewHolder(view);
            view.setTag(transactionDataViewHolder);
        }
        else {
            transactionDataViewHolder = (TransactionDataViewHolder) view.getTag();
        }

        TransactionData transactionData = transactionDataList.get(position);
        long transactionTime = transactionData.getTransactionTime();
        String receivedText = transactionData.getTransactionType().getReceivedText();
        String sentText = transactionData.getTransactionType().getSentText();
        //Assuming amount format is 2dp

        double unformattedAmount = round(transactionData.getAmount(), 2);
        // Rounds to two places and then drops the sign, for example -7.5 becomes "7.50". Detail
        // rows add the sign back below. String.format uses the default locale, so the decimal
        // separator can be a comma.
        String amount = String.format("%.2f", Math.abs(unformattedAmount));
        //to 2dp

        if (type == TYPE_HEADER) {
            // Header rows replace the amount with the running balance and keep its sign, for
            // example -3.1 becomes "-3.10".
            double runningBalance = transactionData.getRunningBalance();
            amount = String.format("%.2f", runningBalance);
            transactionDataViewHolder.transactionDate.setText(getLongFormat(transactionTime));
            transactionDataViewHolder.transactionAmount.setText(amount);
        }
        else {
            transactionDataViewHolder.transactionDate.setText(getShortFormat(transactionTime));

            int colorId;
            // The direction is chosen by whether the type has sent text. Non-null sentText means
            // outgoing: red, with a leading minus. Otherwise the received text is shown in green.
            if (sentText != null) {
                colorId = context.getResources().getColor(R.color.red_highlight);
                transactionDataViewHolder.transactionDetail.setText(sentText);
                transactionDataViewHolder.transactionAmount.setText("-" + amount);
            }
            else {
                colorId = context.getResources().getColor(R.color.green_highlight);
                transactionDataViewHolder.transactionDetail.setText(receivedText);
                transactionDataViewHolder.transactionAmount.setText(amount);
            }
            transactionDataViewHolder.transactionAmount.setTextColor(colorId);

            // Check for transactionStatus of 'Processing'
            boolean isProcessing = transactionData.getCheersTransactionStatus().getId() == 1L;

            // Appends to the text already set above, so the mark comes after the sign, as in
            // "-7.50*".
            if (isProcessing) {
                String amountText = transactionDataViewHolder.transactionAmount.getText().toString();
                transactionDataViewHolder.transactionAmount.setText(amountText + "*");
            }

        }
        // Set for both row types, after the header/detail branch.
        transactionDataViewHolder.transactionCurrency.setText(transactionData.getCurrency().getCurrencyCode());
        return view;
    }

    private class TransactionDataViewHolder {
        public TextView transactionDate;
        public TextView transactionDetail;
        public TextView transactionAmount;
        public TextView transactionCurrency;

        public TransactionDataViewHolder(final View base) {
            this.transactionDate = (TextView) base.findViewById(R.id.transactionDate);
            this.transactionDetail = (TextView) base.findViewById(R.id.transactionDetail);
            this.transactionAmount = (TextView) base.findViewById(R.id.transactionAmount);
            this.transactionCurrency = (TextView) base.findViewById(R.id.transactionCurrency);
        }
    }

    private String getLongFormat(long dateTime) {
        // Both formatters use the device's default locale and time zone. Headers show the day
        // name, day, month name and year; detail rows show only 24-hour hours and minutes.
        SimpleDateFormat simpleDateFormatComplete = new SimpleDateFormat("EEE dd MMM yyyy");
        final Date date = new Date(dateTime);
        final String formattedDateTime = simpleDateFormatComplete.format(date);
        return formattedDateTime;
    }

    private String getShortFormat(long dateTime) {
        SimpleDateFormat simpleDateFormatComplete = new SimpleDateFormat("HH:mm");
        final Date date = new Date(dateTime);
        final String formattedDateTime = simpleDateFormatComplete.format(date);
        return formattedDateTime;
    }

    private double round(double value, int places) {
        // Rejects negative places. For valid places, BigDecimal(double) keeps the exact binary
        // value, so HALF_UP treats 2.675 as 2.67499… and gives 2.67.
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
