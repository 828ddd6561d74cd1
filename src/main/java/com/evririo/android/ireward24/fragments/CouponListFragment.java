/*
 * Loads coupons through a CouponWrapper, filters them and lists them, opening a details screen
 * when one is tapped. afterViews creates the wrapper with this fragment as callback, in load-data
 * mode. onRequestDataCompleted hides the progress bar and reads the list from the wrapper rather
 * than from the JSON result. It then removes coupons the user may not see and shows either the
 * empty message or an adapter. A running wrapper is cancelled in onDestroy.
 */
package com.evririo.android.ireward24.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.CouponDetailsActivity_;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.CouponListAdapter;
import com.evririo.android.ireward24.model.Coupon;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.CouponWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_coupon_list")
public class CouponListFragment extends Fragment implements DataCompleted {

	private static final String LOG_TAG = "CouponListFragment";
	@ViewById
	TextView noData;
	@ViewById
	ListView couponList;
	@ViewById
	ProgressBar couponProgressBar;

	/**
	 * Holds the filtered list after a load; the click listener reads it, so its positions must
	 * match what the adapter shows.
	 */
	private ArrayList<Coupon> coupons = null;
	private CouponWrapper cw = null;

	@AfterViews
	public void afterViews() {
		cw = new CouponWrapper(this, RequestData.MODE_LOAD_DATA);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
	}

	@Override
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onDestroy() {
		if (cw != null && cw.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			cw.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestDataCompleted(JsonObject result) {
		couponProgressBar.setVisibility(View.GONE);
		// A null list leaves only the progress bar hidden, with no message and no list.
		coupons = (ArrayList<Coupon>) cw.getCoupons();
		if(coupons != null) {
			if (coupons.size() == 0) {
				noData.setText(getActivity().getString(R.string.coupons_noCoupons));
				noData.setVisibility(ListView.VISIBLE);
			} else {
				// Walking from the end lets remove(i) drop an entry without shifting any index
				// still to be visited.
				for (int i = coupons.size() - 1; i > -1; i--) {
					Boolean isVisible = coupons.get(i).isVisible();
			        Logger.i(LOG_TAG, "coupon " + i + ") visible: " + isVisible + " publicAccess: " + coupons.get(i).isPublicAccess());  
					// A coupon stays only if its visibility is unset or true, the user is logged
					// in or it has public access, and its date is missing or later than now; a
					// visible public coupon whose date has passed is removed.
					if (isVisible == null || isVisible == true) {
						if (UserSession.isUserLogged()
								|| coupons.get(i).isPublicAccess()) {
							Long date = coupons.get(i).getDate();
							if (date != null) {
								if (date > System.currentTimeMillis())
									continue;
								else {
									coupons.remove(i);
								}
							}
						} else {
							coupons.remove(i);
						}
					} else {
						coupons.remove(i);
					}
				}

				if (coupons.size() == 0) {

					// Clearing the adapter hides any earlier list when every coupon was filtered
					// out.
					couponList.setAdapter(null);
					noData.setText(getActivity().getString(R.string.coupons_noCoupons));
					noData.setVisibility(ListView.VISIBLE);

				} else {
					CouponListAdapter adapter = new CouponListAdapter(
							getActivity(), coupons);
					couponList.setAdapter(adapter);

					couponList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// The tapped coupon goes to CouponDetailsActivity_ inside a
									// Bundle stored under the "bundle" extra.
									Bundle b = new Bundle();
									b.putSerializable("coupon",
											coupons.get(position));

									Intent i = new Intent(getActivity(),
											CouponDetailsActivity_.class);
									i.putExtra("bundle", b);
									getActivity().startActivity(i);
								}
							});
				}
			}
		}
	}
}
