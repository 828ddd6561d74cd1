/*
 * Shows one reward's name, points, description and image, and lets the user pick a quantity before
 * ordering. Tapping Next disables the button, drops taps that come within a second of the last
 * accepted one, and starts GetUserPointsTask to fetch the user's points. While that task runs, a
 * progress view replaces the content. When it finishes, the content comes back and the button is
 * enabled again. On success, the inner ViewHolder builds an OrderRewardTo from the reward and the
 * current quantity and hands it, with the server's point total, to the host activity through
 * OnFragmentInteractionListener.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.tasks.GetUserPointsResponse;
import com.evririo.android.ireward24.tasks.GetUserPointsTaskAbstract;
import com.evririo.android.ireward24.utils.ResizableImageView;
import com.evririo.android.widget.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Reward detail fragment (order reward)
 * Activity should implement {@link AwardDetailsFragment.OnFragmentInteractionListener}
 */
public class AwardDetailsFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the points-check success callback
     * hands the finished order to it.
     */
    private OnFragmentInteractionListener listener;
    private ViewHolder vh;
    private Reward reward;
    /**
     * Elapsed-realtime milliseconds of the last accepted Next tap; orderRevard compares against it
     * to drop taps less than 1000 ms apart.
     */
    private long mLastClickTime = 0;

    /**
     * There is reward object as argument for this fragment
     */
    public final static String AWARD = "AWARD";

    // Fragment instance
    public final static AwardDetailsFragment newInstance(Reward reward) {
        // The reward travels in the arguments bundle under AWARD, so Reward must be Serializable;
        // onCreate reads it back.
        AwardDetailsFragment fragment = new AwardDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(AWARD, reward);
        fragment.setArguments(args);
        return fragment;
    }

    public AwardDetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain instance only when not nested in a parent fragment
        setRetainInstance(getParentFragment() == null);
        setHasOptionsMenu(true);

        // The argument is read only while the field is still null, so an instance that already
        // holds a reward keeps it.
        if (getArguments() != null && reward == null) {
            reward = (Reward) getArguments().getSerializable(AWARD);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is what checks that the host implements the listener; a host that does not gets
        // a ClassCastException naming the activity.
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_award_details, container,
                false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The holder needs a Context because its constructor reads the default and maximum
        // quantities from resources; the views are assigned to it right after.
        vh = new ViewHolder(getActivity());
        vh.orderDetailsName = (TextView) findViewById(R.id.orderDetailsName);
        vh.orderDetailsPoints = (TextView) findViewById(R.id.orderDetailsPoints);
        vh.orderDetailsDescription = (TextView) findViewById(R.id.orderDetailsDescription);
        vh.orderDetailsMinus = (ImageButton) findViewById(R.id.orderDetailsMinus);
        vh.orderDetailsPlus = (ImageButton) findViewById(R.id.orderDetailsPlus);
        vh.orderDetailsNextButton = (Button) findViewById(R.id.orderDetailsNextButton);
        vh.orderDetailsQuantity = (TextView) findViewById(R.id.orderDetailsQuantity);
        vh.awardDetailsImage = (ResizableImageView) findViewById(R.id.awardDetailsImage);
        // Configure content
        vh.orderDetailsName.setText(reward.getAwardName());
        // The point count chooses the plural form and is also the format argument, so in English 1
        // picks the singular string and 25 the plural one showing 25.
        int points = Integer.valueOf(reward.getPoints());
        vh.orderDetailsPoints.setText(getResources().getQuantityString(
                R.plurals.award_confirmation_points, points, points));
        vh.orderDetailsDescription.setText(reward.getDescription());
        // Writes the default quantity into both the holder field and the quantity view, so it has
        // to come after orderDetailsQuantity is looked up above.
        vh.setRewardQuantity(getInteger(R.integer.orderDetailsDefaultQuantity));

        // Set photo
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        // With memory and disk caching on, reopening the same reward can reuse the stored image
        // instead of downloading it again.
        ImageLoader.getInstance().displayImage(reward.getImageUrl(),
                vh.awardDetailsImage, opts);

        vh.orderDetailsNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled before the request and enabled again in
                // GetUserPointsTask.onTaskFinished, or at once when the tap is ignored.
                vh.orderDetailsNextButton.setEnabled(false);
                orderRevard();

            }
        });

        // Plus and minus only change the holder's quantity and its text; the value is read later,
        // when getOrderReward builds the order.
        vh.orderDetailsPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.addReward();
            }
        });

        vh.orderDetailsMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.minusReward();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the detached activity is no longer reachable from this
        // fragment, which may be retained across recreation.
        listener = null;
    }

    /**
     * Check user points; on success the order is passed to the listener
     */
    private void orderRevard() {
        // Prevent quick click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            // Example: the last accepted tap was at 4500 ms and this one is at 5000 ms, giving 500
            // < 1000, so the button that the click handler disabled is enabled again and no
            // request is sent.
            vh.orderDetailsNextButton.setEnabled(true);
            return;
        }
        // Only accepted taps move the timestamp. Starting from 0, the first tap passes once the
        // clock is past 1000 ms.
        mLastClickTime = SystemClock.elapsedRealtime();

        // The task reports back through the callbacks below: it shows progress on start, hides it
        // and re-enables Next on finish, and passes the order on success.
        new GetUserPointsTask(getActivity()).execute();

    }

    /**
     * Swaps the details content and title bar for the progress container while points are fetched;
     * hideProgressBar reverses all three visibility changes.
     */
    private void showProgressBar() {
        findViewById(R.id.awardDetailsContent).setVisibility(View.GONE);
        findViewById(R.id.orderDetailsTitleAndCross).setVisibility(View.GONE);
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progressContainer).setVisibility(View.GONE);
        findViewById(R.id.awardDetailsContent).setVisibility(View.VISIBLE);
        findViewById(R.id.orderDetailsTitleAndCross).setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("rawtypes")
    public interface OnFragmentInteractionListener {
        /**
         * Reward ordered confirmed
         *
         * @param orderTMP   - order details
         * @param userPoints - user points from server
         */
        void onRewardOrdered(OrderRewardTo orderTMP, int userPoints);
    }

    /**
     * Holder class
     */
    private class ViewHolder {
        /**
         * Field initializers run before this body, so the resource maximum replaces the 100
         * default; quantity starts at the default resource value.
         */
        public ViewHolder(Context context) {
            quantity = context.getResources().getInteger(
                    R.integer.orderDetailsDefaultQuantity);
            MAX_ORDER_QUANTITY = context
                    .getResources()
                    .getInteger(
                            R.integer.orderDetailsMaxOrderQuantity);
        }

        private int MAX_ORDER_QUANTITY = 100;

        TextView orderDetailsName;
        TextView orderDetailsPoints;
        TextView orderDetailsDescription;
        ImageButton orderDetailsMinus;
        ImageButton orderDetailsPlus;
        Button orderDetailsNextButton;
        TextView orderDetailsQuantity;
        ResizableImageView awardDetailsImage;
        private int quantity;

        /**
         * Sets both the stored quantity and its text. addReward and minusReward change the field
         * themselves and then call setQuantityText, which only updates the view.
         */
        private synchronized void setRewardQuantity(int quantity) {
            this.quantity = quantity;
            orderDetailsQuantity.setText(String.valueOf(quantity));
        }

        @SuppressWarnings("unused")
        private synchronized int getRewardQuantity(int quantity) {
            return quantity;
        }

        /**
         * Increments one step per tap and stops once quantity equals MAX_ORDER_QUANTITY; with a
         * maximum of 100, a tap at 100 does nothing.
         */
        public synchronized void addReward() {
            if (quantity != MAX_ORDER_QUANTITY) {
                quantity = quantity + 1;
                setQuantityText(quantity);
            }
        }

        /**
         * The lower bound is 1: at quantity 1 a tap leaves it unchanged, so this stepper never
         * produces an order of zero items.
         */
        public synchronized void minusReward() {
            if (quantity > 1) {
                quantity = quantity - 1;
                setQuantityText(quantity);
            }
        }

        @SuppressWarnings("rawtypes")
        public synchronized OrderRewardTo getOrderReward() {
            // Builds a new order from the fragment's reward plus the current quantity; a 50-point
            // reward at quantity 3 gives pointsPerGift 50 and quantity 3.
            OrderRewardTo orderReward = new OrderRewardTo();
            orderReward.setAwardName(reward.getAwardName());
            orderReward.setCatalogCode(reward.getCatalogCode());
            orderReward.setPricePlanCode(reward.getPricePlanCode());
            orderReward.setPointsPerGift(Integer.valueOf(reward.getPoints()));
            orderReward.setQuantity(quantity);
            return orderReward;
        }

        private void setQuantityText(int quantity) {
            orderDetailsQuantity.setText(String.valueOf(quantity));
        }
    }

    /**
     * Async task for checking user points
     */
    private class GetUserPointsTask extends GetUserPointsTaskAbstract {

        public GetUserPointsTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onTaskStarted() {
            super.onTaskStarted();
            showProgressBar();
        }

        @Override
        public void onTaskFinished(GetUserPointsResponse result) {
            super.onTaskFinished(result);
            hideProgressBar();
            // Re-enables Next after each request, matching the disable in the click handler.
            vh.orderDetailsNextButton.setEnabled(true);
        }

        @Override
        public void onSuccess(GetUserPointsResponse result) {
            // Hands the order and the server's point total, narrowed to int, to the host, which
            // decides what happens next.
            listener.onRewardOrdered(vh.getOrderReward(),
                    (int) result.getUserPoints());
        }
    }
}
