/*
 * Shows the details of one transaction. It receives a Transaction through its arguments and fills
 * date, points and type from that copy as soon as the view exists. On every start it requests
 * fuller details for the same id and overwrites the fields when the response arrives. The
 * ViewHolder caches the text views in onViewCreated and the task's onSuccess writes into it; the
 * fragment lifecycle runs onViewCreated before onStart, so the views exist before the request is
 * sent. When the task finishes, a progress container is hidden and the content container is shown.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.model.TransactionStatus;
import com.evririo.android.ireward24.model.TransactionType;
import com.evririo.android.ireward24.tasks.GetTransactionHistoryDetailsResponse;
import com.evririo.android.ireward24.tasks.GetTransactionHistoryDetailsTaskAbstract;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.widget.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TransactionDetailsFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the transaction and onCreate reads it back.
     */
    public static final String TRANSACTION = "transaction";

    private Transaction transaction;
    private OnFragmentInteractionListener listener;

    private ViewHolder vh;
    private View progress;

    /**
     * Formats as two-digit day, two-digit month and four-digit year, separated by hyphens; static,
     * so every instance shares this one formatter through safeConvert.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Puts the transaction into the argument bundle as a Serializable, so a fragment recreated by
     * the system gets the same data back.
     */
    public static final TransactionDetailsFragment newInstance(Transaction transaction) {
        TransactionDetailsFragment f = new TransactionDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable(TRANSACTION, transaction);
        f.setArguments(args);

        return f;
    }

    /**
     * Caches the six detail text views, looked up once in onViewCreated, for both the initial fill
     * and onSuccess.
     */
    private static class ViewHolder {
        TextView transactionDetailsDate;
        TextView transactionDetailsPoints;
        TextView transactionDetailsType;
        TextView transactionDetailsRealizationDate;
        TextView transactionDetailsStatus;
        TextView transactionDetailsComment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retains the instance across configuration changes only when it is top-level, because the
        // platform does not allow retaining a fragment nested in another.
        setRetainInstance(getParentFragment() == null);
        setHasOptionsMenu(true);

        // The null check keeps the transaction a retained instance already holds. onViewCreated
        // and onStart expect a non-null transaction, so the fragment must be created with
        // newInstance.
        if (getArguments() != null && transaction == null) {
            this.transaction = (Transaction) getArguments().getSerializable(TRANSACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_details, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vh = new ViewHolder();

        vh.transactionDetailsDate = (TextView) findViewById(R.id.transactionDetailsDate);
        vh.transactionDetailsRealizationDate = (TextView) findViewById(R.id.transactionDetailsRealizationDate);
        vh.transactionDetailsPoints = (TextView) findViewById(R.id.transactionDetailsPoints);
        vh.transactionDetailsType = (TextView) findViewById(R.id.transactionDetailsType);
        vh.transactionDetailsStatus = (TextView) findViewById(R.id.transactionDetailsStatus);
        vh.transactionDetailsComment = (TextView) findViewById(R.id.transactionDetailsComment);

        // Shows the passed-in values while the detail request runs; realization date, status and
        // comment stay empty until onSuccess fills them.
        vh.transactionDetailsDate.setText(safeConvert(transaction.getTransactionDate(), getActivity()));
        // A null point count shows the no-points text; String.valueOf is applied to whichever of
        // the two objects is chosen.
        vh.transactionDetailsPoints.setText(String.valueOf(transaction.getTransactionPoints() == null ? getString(R.string.transaction_details_no_points) : transaction.getTransactionPoints()));
        // Falls back to the application context when the fragment has no activity.
        vh.transactionDetailsType.setText(TransactionType.getName(transaction.getTransactionType(), getActivity() == null ? App.getAppCtx() : getActivity()));

        FooterSettings.setupFooter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen fetches the details again.
        getContent(transaction.getTransactionId());
    }

    private void getContent(long transactionId) {
        new GetTransactionDetailsTask(getActivity()).execute(getParameters(transactionId));
    }

    /**
     * A null id gives an empty map; otherwise the id goes in as a decimal string under
     * "transactionId", so 42 becomes "42". getContent passes a boxed primitive, so on that path
     * the key is always present.
     */
    private HashMap<String, String> getParameters(Long transactionId) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        if (transactionId != null) {
            parameters.put("transactionId", String.valueOf(transactionId));
        }
        return parameters;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not kept.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Lets the host activity receive a selected transaction.
         */
        public void onTransactionSelected(Transaction transaction);
    }

    /**
     * Treats null and 0 alike as no date and returns the placeholder string. Any other value is
     * read as milliseconds since the epoch and formatted with sdf. A null context is replaced by
     * the application context.
     */
    private String safeConvert(Long date, Context cx) {
        Context context = null;
        if (cx == null) {
            context = App.getAppCtx();
        } else {
            context = cx;
        }
        return date == null || date == 0 ? context.getResources().getString(R.string.transactions_no_transactions) : sdf.format(new Date(date));
    }

    /**
     * Detail request bound to the hosting activity; its callbacks write into this fragment's
     * views.
     */
    private class GetTransactionDetailsTask extends GetTransactionHistoryDetailsTaskAbstract {
        public GetTransactionDetailsTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onTaskStarted() {
            super.onTaskStarted();
        }

        @Override
        public void onTaskFinished(GetTransactionHistoryDetailsResponse result) {
            // Swaps the progress container for the content container once the task reports that it
            // has finished.
            super.onTaskFinished(result);
            View progress = findViewById(R.id.progressContainer);
            View content = findViewById(R.id.historyDetailsContent);
            progress.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(GetTransactionHistoryDetailsResponse result) {
            // Overwrites the fields with the server's copy. Points are left as set by the initial
            // fill when the response has none, so the no-points text can only come from the
            // passed-in transaction. Status and comment are set only here.
            Transaction t = result.getTransaction();
            vh.transactionDetailsDate.setText(safeConvert(t.getTransactionDate(), getActivity()));
            vh.transactionDetailsRealizationDate.setText(safeConvert(t.getProcessDate(), getActivity()));

            if (t.getTransactionPoints() != null) {
                vh.transactionDetailsPoints.setText(String.valueOf(t.getTransactionPoints()));
            }
            vh.transactionDetailsType.setText(TransactionType.getName(t.getTransactionType(), getActivity() == null ? App.getAppCtx() : getActivity()));
            vh.transactionDetailsStatus.setText(TransactionStatus.getName(t.getStatus(), getActivity() == null ? App.getAppCtx() : getActivity()));
            vh.transactionDetailsComment.setText(t.getStatusDesc());
        }
    }

}
