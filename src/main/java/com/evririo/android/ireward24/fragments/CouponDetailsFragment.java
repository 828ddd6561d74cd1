/*
 * Shows one coupon's code, barcode, expiry date and description. onCreateView takes the Coupon
 * from the "coupon" serializable argument and inflates the layout. onViewCreated then fills the
 * views from that coupon, so the argument must be present before the view is built.
 */
package com.evririo.android.ireward24.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Coupon;
import com.evririo.android.ireward24.utils.BarcodeUtils;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;

@EFragment(resName = "fragment_code_details")
public class CouponDetailsFragment extends Fragment {

	/**
	 * Read from the arguments in onCreateView, and onViewCreated uses it without a null check, so
	 * it must be set by then.
	 */
	private Coupon coupon;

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();

		if (bundle != null) {
			coupon = (Coupon) bundle.getSerializable("coupon");
		}

		return inflater.inflate(R.layout.fragment_code_details, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView codeImage = (ImageView) view
				.findViewById(R.id.couponBarcodeImage);
		TextView couponCode = (TextView) view.findViewById(R.id.couponCode);

		couponCode.setText(coupon.getCode());

		// The barcode height is a third of the screen height and the width is 1.5 times that, so a
		// 1920-pixel screen gives 640 by 960; QR codes are drawn square at the height plus 100.
		int h = getActivity().getResources().getDisplayMetrics().heightPixels;

		int height = h / 3;
		double width = height * 1.5;

		try {
			int w = (int) width;
			String codeType = coupon.getCodeType();
			Bitmap bmp = null;
			// codeType must be non-null and is compared ignoring case; any value other than ean13,
			// code128 or qr leaves bmp null and sets no barcode.
			if (codeType.equalsIgnoreCase("ean13")) {
				// An EAN-13 code that fails validation is only logged, and the image stays empty.
				if (BarcodeUtils.isCodeEanValid(coupon.getCode())) {
					bmp = BarcodeUtils.encodeAsBitmap(coupon.getCode(),
							BarcodeFormat.EAN_13, w, height);
				} else {
					Logger.e("EAN 13 CODE is INCORRECT");
				}

			} else if (codeType.equalsIgnoreCase("code128")) {
				bmp = BarcodeUtils.encodeAsBitmap(coupon.getCode(),
						BarcodeFormat.CODE_128, w, height);
			} else if (codeType.equalsIgnoreCase("qr")) {
				bmp = BarcodeUtils.encodeAsBitmap(coupon.getCode(),
						BarcodeFormat.QR_CODE, height+100, height+100);
			}

			if (bmp != null) {
				codeImage.setImageBitmap(bmp);
			}

		} catch (WriterException e) {
			Logger.e("CodeDetailsFragment", "WriterException: " + e.getMessage());
		}

		TextView couponDateTo = (TextView) view.findViewById(R.id.couponDate);
		// getDate holds epoch milliseconds, which SimpleDateFormat formats as a Number. Without a
		// date the view is made INVISIBLE, so it still takes up its space in the layout.
		if (coupon.getDate() != null) {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy",
					Locale.getDefault());
			String date = getActivity()
					.getString(R.string.coupons_details_expired)
					+ " "
					+ format.format(coupon.getDate());
			couponDateTo.setText(date);
		} else {
			couponDateTo.setVisibility(View.INVISIBLE);
		}

		TextView couponDescription = (TextView) view
				.findViewById(R.id.couponDescription);
		couponDescription.setText(coupon.getDescription());
	}
}
