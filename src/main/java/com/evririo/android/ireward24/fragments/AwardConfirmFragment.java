/*
 * Shows a confirmation screen for ordering a reward, with its name, quantity and cost and the
 * user's points, and submits the order in the background. The reward and points arrive as fragment
 * arguments. The host Activity must implement OnFragmentInteractionListener, and the order and
 * cancel actions report back through it. While the order task runs, the content is swapped for a
 * progress view and the order button stays disabled until the task finishes. On success the
 * listener receives the returned status and order id.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.tasks.OrderRewardResponse;
import com.evririo.android.ireward24.tasks.OrderRewardTaskAbstract;
import com.evririo.android.library.log.Logger;
import com.evririo.android.widget.BaseFragment;

public class AwardConfirmFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ORDER_REWARD = "ORDER_REWARD";
    public static final String USER_POINTS = "USER_POINTS";

    private OnFragmentInteractionListener listener;
    private OrderRewardTo orderReward;
    private int userPoints;

    private ViewHolder vh;


    /**
     * Use this instead of the empty constructor, because the arguments Bundle survives the
     * fragment being recreated and lets the reward and points be restored from it. OrderRewardTo
     * must be Serializable to go into the Bundle.
     */
    public static AwardConfirmFragment newInstance(OrderRewardTo reward, int userPoints) {
        AwardConfirmFragment fragment = new AwardConfirmFragment();
        Bundle args = new Bundle();
        args.putSerializable(ORDER_REWARD, reward);
        args.putInt(USER_POINTS, userPoints);
        fragment.setArguments(args);
        return fragment;
    }

    public AwardConfirmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android forbids retaining a nested fragment, so the instance is retained only when it
        // has no parent fragment.
        setRetainInstance(getParentFragment()==null);
        setHasOptionsMenu(true);
        // A retained instance keeps its fields through configuration changes, so the arguments are
        // read only while orderReward is still unset.
        if (getArguments() != null && orderReward==null) {
            orderReward = (OrderRewardTo) getArguments().getSerializable(ORDER_REWARD);
            userPoints = getArguments().getInt(USER_POINTS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity must implement the listener; otherwise attaching fails with a message
        // that names the Activity.
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vh = new ViewHolder();
        vh.orderConfirmationName = (TextView) findViewById(R.id.orderConfirmationName);
        vh.orderConfirmationQuantity = (TextView) findViewById(R.id.orderConfirmationQuantity);
        vh.orderConfirmationPrice = (TextView) findViewById(R.id.orderConfirmationPrice);
        vh.orderConfirmationUserPoints = (TextView) findViewById(R.id.orderConfirmationUserPoints);
        vh.orderConfirmationDescription = (TextView) findViewById(R.id.orderConfirmationDescription);
        vh.orderButton = (Button) findViewById(R.id.orderConfirmOrderBtn);
        Button cancelButton = (Button)findViewById(R.id.orderConfirmCancelBtn);

        vh.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps cannot start a second order
                // while the first is in flight; OrderAwardTask.onTaskFinished enables it again.
                vh.orderButton.setEnabled(false);
                orderAward();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderCancel(orderReward);
            }
        });
        // Runs after the views are bound and the click listeners are set, and needs orderReward to
        // have been restored already in onCreate.
        vh.init(getApplicationContext(),orderReward,userPoints);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops this fragment from holding on to the detached Activity.
        listener = null;
    }

    private void orderAward() {
        new OrderAwardTask(getActivity()).execute(orderReward);
    }

    private class ViewHolder {
        TextView orderConfirmationName;
        TextView orderConfirmationQuantity;
        TextView orderConfirmationPrice;
        TextView orderConfirmationUserPoints;
        TextView orderConfirmationDescription;
        Button orderButton;

        /**
         * Cost and points are formatted through the award_confirmation_points plural resource. The
         * number both chooses the plural form and serves as the format argument, so a cost of 1
         * and a cost of 250 can pick different forms, such as one and other in English.
         */
        public void init(Context cx,OrderRewardTo orederRevard,int points){
            orderConfirmationName.setText(orederRevard.getAwardName());
            orderConfirmationQuantity.setText(String.valueOf(orederRevard.getQuantity()));
            orderConfirmationPrice.setText(cx.getResources().getQuantityString(R.plurals.award_confirmation_points, orderReward.getCost(),orderReward.getCost()));
            orderConfirmationUserPoints.setText(cx.getResources().getQuantityString(R.plurals.award_confirmation_points, points, points));

        }
        public void setOrderConfirmationUserPoints(int points){
            orderConfirmationUserPoints.setText(getResources().getQuantityString(R.plurals.award_confirmation_points, points, points));
        }
    }


    /**
     * Ties the shared order-reward task to this screen: the progress view is shown while the task
     * runs, and the order button and content are restored when it finishes.
     */
    private class OrderAwardTask extends OrderRewardTaskAbstract {

        public OrderAwardTask(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public void onTaskStarted() {
            super.onTaskStarted();
            showProgressBar();
        }

        @Override
        public void onTaskFinished(OrderRewardResponse result) {
            super.onTaskFinished(result);
            vh.orderButton.setEnabled(true);
            hideProgressBar();
        }

        @Override
        public void onSuccess(OrderRewardResponse result) {
            listener.onOrderConfirm(result.getStatus(), result.getOrderId());
            // This static flag on StartFragment is set only on success; a failed order leaves it
            // untouched.
            StartFragment.SHOULD_REFRESH_DESKTOP = true;
            Logger.i("User order on success order id : " + result.getOrderId() + " status : " + result.getStatus());
        }

        @Override
        public void onFail(OrderRewardResponse result) {
            super.onFail(result);
        }
    }

    public interface OnFragmentInteractionListener {
         void onOrderConfirm(String status, int orderId);
         void onOrderCancel(OrderRewardTo reward);
    }

    /**
     * Hides the confirmation content and its title bar and shows the progress container;
     * hideProgressBar restores exactly these three views.
     */
    private void showProgressBar(){
        findViewById(R.id.orderConfirmationContent).setVisibility(View.GONE);
        findViewById(R.id.orderDetailsTitleAndCross).setVisibility(View.GONE);
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        findViewById(R.id.progressContainer).setVisibility(View.GONE);
        findViewById(R.id.orderConfirmationContent).setVisibility(View.VISIBLE);
        findViewById(R.id.orderDetailsTitleAndCross).setVisibility(View.VISIBLE);
    }
}
