/*
 * Shows one Location taken from the "location" argument: street, a "postcode city" line, an image,
 * and action rows for the map, the phone, e-mail and the website. The argument is read in
 * onAttach, so it is set before afterViews fills the views. Phone, e-mail and website rows whose
 * value is null or empty are hidden and get no listener, while the map row is always active.
 * onClick tells the rows apart by view id and starts the matching activity or intent.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.LocationDetailsMapActivity_;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_location_details")
public class LocationDetailsFragment extends Fragment implements View.OnClickListener{

	@ViewById ImageView locationImage;
	@ViewById TextView locationAdr;
	@ViewById TextView locationPostalCode;
	
	@ViewById TextView phoneNum;
	
	@ViewById LinearLayout showOnMap;
	@ViewById LinearLayout phone;
	@ViewById LinearLayout sendEmail;
	@ViewById LinearLayout goToWebsite;
	
	private Location location;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments must hold a Location under "location"; afterViews reads it without a null
		// check.
		location = (Location) getArguments().getSerializable("location"); 
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}
	
	@AfterViews
	public void afterViews() {

		locationAdr.setText(location.getStreet());
		
		// Postcode and city are joined with a space and trimmed: "21000" with a null city gives
		// "21000", and both null give an empty line.
		StringBuilder locationAddressBuilder = new StringBuilder();
		
		if (location.getPostcode() != null) {
			locationAddressBuilder.append(location.getPostcode());
			locationAddressBuilder.append(" ");
		}
		
		if (location.getCity() != null) {
			locationAddressBuilder.append(location.getCity());
		}

        locationPostalCode.setText(locationAddressBuilder.toString().trim());
				
		 // The placeholder shows while loading, on failure and for an empty URL; images are cached
		 // on disk only, not in memory.
		 DisplayImageOptions opts = new DisplayImageOptions.Builder()
         .cacheInMemory(false)
         .cacheOnDisc(true)
         .showImageForEmptyUri(R.drawable.photo_holder_square) 
         .showImageOnFail(R.drawable.photo_holder_square)
         .showImageOnLoading(R.drawable.photo_holder_square)
         .build();
		
		ImageLoader.getInstance().displayImage(location.getImageUrl(),
				locationImage, opts);
		
		// The call prefix string goes before the number, separated by a space.
		if(location.getPhone() != null && !location.getPhone().isEmpty()) {
			String phoneStr = getActivity().getString(R.string.locations_details_call_prefix) + " " + location.getPhone(); 
			
			phoneNum.setText(phoneStr);
			
			phone.setOnClickListener(this);
		} else {
			phone.setVisibility(View.GONE);
		}
		
		if (location.getEmail() != null && !location.getEmail().isEmpty()) {
			sendEmail.setOnClickListener(this);
		} else {
			sendEmail.setVisibility(View.GONE);
		}
		
		if (location.getWebsite() != null && !location.getWebsite().isEmpty()) {
			goToWebsite.setOnClickListener(this);
		} else {
			goToWebsite.setVisibility(View.GONE);
		}
		
		showOnMap.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.showOnMap) {
			Bundle b = new Bundle();
			// The map activity receives the location inside a nested Bundle stored under "bundle",
			// not as a direct extra.
			b.putSerializable("location", location);
			
			Intent intent = new Intent(getActivity(), LocationDetailsMapActivity_.class);
			intent.putExtra("bundle", b);
			getActivity().startActivity(intent);
		}else if (id == R.id.phone) {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+location.getPhone()));
			startActivity(dialIntent);
		}else if (id == R.id.sendEmail) {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", location.getEmail(), null));
			// The chooser lets the user pick a mail app for the mailto address.
			startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.locations_details_email)));
		}else if (id == R.id.goToWebsite) {
			// The connection check comes from RequestData rather than this fragment; without a
			// connection a long toast is shown instead.
			if(RequestData.isConnected()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				String website = location.getWebsite();
				
				if (!website.contains("http://") && !website.contains("https://")) {
					website = "http://" + website;
				}
				i.setData(Uri.parse(website));
				startActivity(i);
			} else {
				Toast.makeText(getActivity(), R.string.error_networkConnnectionNotAvailable,
	                   Toast.LENGTH_LONG).show();
			}
		}
	}
}
