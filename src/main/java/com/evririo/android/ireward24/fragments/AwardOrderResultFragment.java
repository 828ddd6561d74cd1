/*
 * Shows the outcome of an award order. newInstance puts the status code and order id into the
 * fragment's arguments, and onViewCreated reads them back into two text views after the layout is
 * inflated. Because the values sit in the arguments, a fragment recreated by the system shows the
 * same values. The status text comes from OrderStatus.getName, given the raw code and the
 * activity.
 */
package com.evririo.android.ireward24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.OrderStatus;
import com.evririo.android.widget.BaseFragment;

/**
 * Result of an award order: the order number and its status. The layout's buttons call the
 * activity's exitOrderHandler and returnToMyOrderHolder through android:onClick.
 */
public class AwardOrderResultFragment extends BaseFragment {
    public static final String STATUS = "STATUS";
    public static final String ORDER_ID = "ORDER_ID";

    /**
     * Arguments have to be set before the fragment is attached, and this factory does that before
     * returning the fragment.
     */
    public static AwardOrderResultFragment newInstance(String status, int orderId) {
        AwardOrderResultFragment fragment = new AwardOrderResultFragment();
        Bundle args = new Bundle();
        args.putString(STATUS, status);
        args.putInt(ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_award_order_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView orderId = (TextView) view.findViewById(R.id.orderId);
        TextView orderStatus = (TextView) view.findViewById(R.id.orderStatus);
        // getInt returns 0 when ORDER_ID was never put, as with a fragment not made by
        // newInstance.
        orderId.setText(String.valueOf(getArguments().getInt(ORDER_ID)));
        orderStatus.setText(OrderStatus.getName(getArguments().getString(STATUS), getActivity()));
    }

    /** Implemented by the host activity, which handles the layout's button clicks. */
    public interface OnFragmentInteractionListener {
    }
}
