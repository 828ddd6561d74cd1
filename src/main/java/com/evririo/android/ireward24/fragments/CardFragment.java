/*
 * Shows a card's number, barcode, instructions and expiry, filled in from a JSON reply. Once views
 * are bound, afterViews creates a CardInfoWrapper with this fragment as its DataCompleted
 * callback. onRequestDataCompleted then reads the reply, draws the barcode and swaps the progress
 * bar for the card layout. It also checks the expiry and closes the activity if that time has
 * passed. onDestroy cancels the wrapper if it is still running, and the Flurry session opens in
 * onStart and closes in onStop.
 */
package com.evririo.android.ireward24.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.modelwrappers.CardInfoWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.utils.BarcodeUtils;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_card")
public class CardFragment extends Fragment implements DataCompleted {

	private static final String LOG_TAG = "CardFragment";
	/**
	 * One day in milliseconds, 86,400,000, used to turn the reply's day count into a time offset.
	 */
	private static final long DAY_TIME = (long) 24 * 60 * 60 * 1000;
	@ViewById
	ImageView cardBarcodeImage;
	@ViewById
	TextView cardCode;
	@ViewById
	TextView cardExpirationDate;
	@ViewById
	ProgressBar progressBar;
	@ViewById
	LinearLayout cardContainer;
	@ViewById
	TextView cardInstructions;

	/**
	 * Set in afterViews and null until then, which is why onDestroy checks it before reading its
	 * status.
	 */
	private CardInfoWrapper ciw = null;

	@AfterViews
	public void afterViews() {
		// Passing this makes onRequestDataCompleted the receiver of the wrapper's result, so the
		// @ViewById fields are already bound when it runs.
		ciw = new CardInfoWrapper(this);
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

	@Override
	public void onDestroy() {
		if (ciw != null && ciw.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			ciw.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestDataCompleted(JsonObject result) {
		if (result != null) {
			String cardNo;
			if (result.get("cardNo").isJsonNull()) {
				cardNo = "";
			} else {
				cardNo = result.get("cardNo").getAsString();
			}

			// Stays null only when reading the field throws, for example when the key is absent; a
			// JSON null gives an empty string instead.
			String virtualCode = null;
			try {
				if (result.get("virtualCode").isJsonNull()) {
					virtualCode = "";
				} else {
					virtualCode = result.get("virtualCode").getAsString();
				}
			} catch (Exception e) {
			}

			String text;
			if (result.get("text").isJsonNull()) {
				text = "";
			} else {
				text = result.get("text").getAsString();
			}

			String generationDate = null;
			try {
				if (result.get("generationDate").isJsonNull()) {
					generationDate = "";
				} else {
					generationDate = result.get("generationDate").getAsString();
				}
			} catch (Exception e) {
			}

			// Stays -1 when the key is missing or cannot be read as a number, and the expiry check
			// treats -1 as no expiration.
			long days = -1;
			try {
				if (result.get("days").isJsonNull()) {
					days = -1;
				} else {
					days = result.get("days").getAsLong();
				}
			} catch (Exception e) {
			}

			String codeType;
			if (result.get("codeType").isJsonNull()) {
				codeType = "";
			} else {
				codeType = result.get("codeType").getAsString();
			}

			cardCode.setText(cardNo);

			// Barcode size follows screen height: on a 1920-pixel screen the height is 640 and the
			// width 960, while a QR code is square at 740 by 740.
			int h = getActivity().getResources().getDisplayMetrics().heightPixels;

			int height = h / 3;
			int width = (int) (height * 1.5);

			Bitmap bmp = null;
			try {
				// The card number is used only when virtualCode could not be read; an unknown
				// codeType leaves bmp null and the image unchanged.
				String code = virtualCode == null ? cardNo : virtualCode;
				if (codeType.equalsIgnoreCase("ean13")) {
					// EAN-13 input is checked first, so an invalid code is only logged and no
					// barcode is shown.
					if (BarcodeUtils.isCodeEanValid(code)) {
						bmp = BarcodeUtils.encodeAsBitmap(code,
								BarcodeFormat.EAN_13, width, height);
					} else {
						Logger.e("EAN 13 CODE is INCORRECT");
					}

				} else if (codeType.equalsIgnoreCase("code128")) {
					bmp = BarcodeUtils.encodeAsBitmap(code,
							BarcodeFormat.CODE_128, width, height);
				} else if (codeType.equalsIgnoreCase("qr")) {
					bmp = BarcodeUtils.encodeAsBitmap(code,
							BarcodeFormat.QR_CODE, height + 100, height + 100);
				}

				if (bmp != null) {
					cardBarcodeImage.setImageBitmap(bmp);
				}

			} catch (WriterException e) {
				Logger.e(LOG_TAG, "WriterException: " + e.getMessage());
			}

			cardInstructions.setText(text);

			progressBar.setVisibility(View.GONE);

			cardContainer.setVisibility(View.VISIBLE);
			cardInstructions.setVisibility(View.VISIBLE);

			// days == -1 means the card has no expiration date
			if (generationDate != null && days != -1) {
				// The generation date is parsed as midnight in the default time zone; an empty
				// string fails here and is only logged.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = format.parse(generationDate);
					Logger.i("generation date: " + generationDate + " date "
							+ date);
					// Expiry is the generation time plus whole days, so 30 days adds 2,592,000,000
					// ms.
					long expirationDate = date.getTime() + (DAY_TIME * days);

					// An expiry earlier than now shows the expired message and finishes the host
					// activity, but the lines below still run and set the valid-to text.
					if (!(expirationDate >= new Date().getTime())) {
						Logger.i(LOG_TAG, "KARTA NIE AKTUALNA ");
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.card_expiredMessage),
								Toast.LENGTH_LONG).show();
						getActivity().finish();
					} else {
						Logger.i(LOG_TAG, "KARTA AKTUALNA ");
					}

					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					// The long is boxed as a Number, which SimpleDateFormat formats as epoch
					// milliseconds.
					String newDateFormat = sdf.format(expirationDate);

					String validTo = getActivity().getString(
							R.string.card_validTo) + " " + newDateFormat;
					cardExpirationDate.setText(validTo);

					cardExpirationDate.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					Logger.e(LOG_TAG, "Date ParseException: " + e.getMessage());
				}
			} else {
				Logger.i(LOG_TAG, "KARTA WA\ufffdNA BEZTERMINOWO ");
			}

		} else {
			Logger.e(LOG_TAG, "Bad request");
		}
	}
}
