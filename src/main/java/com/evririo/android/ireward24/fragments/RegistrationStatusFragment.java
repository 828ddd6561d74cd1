/*
 * Shows the state of a registration, which a RegistrationStatusWrapper fetches with this fragment
 * as its callback once the views are bound. When offline, the hosting activity is finished
 * instead. The returned status picks the layout. W, P and N render the code as a barcode with
 * instructions and a resend button. F or R with a date shows when the account was registered or
 * rejected. A second wrapper resends the form on demand and reports success with a toast. Both
 * wrappers are kept so onDestroy can cancel whichever is still running.
 */
package com.evririo.android.ireward24.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.modelwrappers.RegistrationStatusWrapper;
import com.evririo.android.ireward24.modelwrappers.ResendFormWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.BarcodeUtils;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_registration_status")
public class RegistrationStatusFragment extends Fragment implements DataCompleted {

	private static final String LOG_TAG = "RegistrationStatusFragment";

	@ViewById
	TextView registrationStatus;
	@ViewById
	TextView registrationInstructions;
	@ViewById
	LinearLayout barcodeContainer;
	@ViewById
	ProgressBar progress;
	@ViewById
	TextView registrationCode;
	@ViewById
	Button resendForm;
	@ViewById
	TextView registrationDate;
	@ViewById
	ImageView registrationBarcodeImage;

	private RegistrationStatusWrapper rsw;
	private ResendFormWrapper rfw;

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
		// The footer is set up again each time the fragment returns to the foreground.
		FooterSettings.setupFooter(getActivity());
	}

	@AfterViews
	public void afterViews() {
		// Without a connection no request is made. A toast is shown and the whole activity is
		// finished.
		if (RequestData.isConnected()) {
			rsw = new RegistrationStatusWrapper(this);
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_networkConnnectionNotAvailable), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		if (rsw != null && rsw.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			rsw.cancel(true);
		}
		// The two tasks are checked independently, since a resend can run while the status request
		// is still going.
		if (rfw != null && rfw.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
			rfw.cancel(true);
		}
		super.onDestroy();
	}

	@Click(resName = "resendForm")
	public void resendClick() {
		// The spinner shows during a resend and is hidden on completion whether or not the result
		// is null. The success toast appears only for a non-null result.
		progress.setVisibility(View.VISIBLE);
		rfw = new ResendFormWrapper(new DataCompleted() {
			@Override
			public void onRequestDataCompleted(JsonObject result) {
				if (result != null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.registrationStatus_formSentSuccessfully), Toast.LENGTH_LONG)
							.show();
				}
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onRequestDataCompleted(JsonObject result) {
		// A null result changes nothing, not even the spinner. JSON-null fields stay null in the
		// locals below.
		if (result != null) {
			String code = null;
			String codeType = null;
			String status = null;
			String text = null;
			Long date = null;
			progress.setVisibility(View.GONE);

			if (!result.get("code").isJsonNull()) {
				code = result.get("code").getAsString();
			}
			if (!result.get("codeType").isJsonNull()) {
				codeType = result.get("codeType").getAsString();
			}
			if (!result.get("status").isJsonNull()) {
				status = result.get("status").getAsString();
			}
			if (!result.get("text").isJsonNull()) {
				text = result.get("text").getAsString();
			}
			if (!result.get("date").isJsonNull()) {
				date = result.get("date").getAsLong();
			}

			Logger.i("code = " + code);
			Logger.i("codeType = " + codeType);
			Logger.i("status = " + status);
			Logger.i("text = " + text);
			Logger.i("date = " + date);

			// Status letters are compared case-insensitively; W, P and N all lead to the barcode
			// view.
			if ("W".equalsIgnoreCase(status) || "P".equalsIgnoreCase(status) || "N".equalsIgnoreCase(status)) {
				// show the registration code as a barcode
				Logger.d("55");
				DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
				int deviceHeight = dm.heightPixels;
				// The barcode is sized from screen height. For example, a 1920 px tall screen
				// gives 640 px high and 960 px wide, while a QR code uses a 665 px square.
				int barcodeHeight = deviceHeight / 3;
				int barcodeWidth = (int) (barcodeHeight * 1.5);

				Bitmap bmp = null;

				try {
					// An EAN-13 code is encoded only if BarcodeUtils accepts it. An unmatched code
					// type leaves bmp null, so the image view keeps its previous content.
					if (codeType.equalsIgnoreCase("ean13")) {
						if (BarcodeUtils.isCodeEanValid(code)) {
							bmp = BarcodeUtils.encodeAsBitmap(code, BarcodeFormat.EAN_13, barcodeWidth, barcodeHeight);
						} else {
							Logger.e("EAN 13 CODE IS INCORRECT");
						}
					} else if (codeType.equalsIgnoreCase("code128")) {
						bmp = BarcodeUtils.encodeAsBitmap(code, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
					} else if (codeType.equalsIgnoreCase("qr")) {
						bmp = BarcodeUtils.encodeAsBitmap(code, BarcodeFormat.QR_CODE, barcodeHeight + 25, barcodeHeight + 25);
					}
					if (bmp != null) {
						registrationBarcodeImage.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					// An encoding failure is logged only. The code text, the instructions and the
					// visibility changes below still apply.
					Logger.e(LOG_TAG, "WriterException: " + e.getMessage());
				}

				if (code != null && registrationCode != null) {
					registrationCode.setText(code);
				}
				if (text != null) {
					registrationInstructions.setText(text);
				}

				// These three views become visible only in this branch.
				barcodeContainer.setVisibility(View.VISIBLE);
				registrationInstructions.setVisibility(View.VISIBLE);
				resendForm.setVisibility(View.VISIBLE);

			} else if (status != null && date != null) {
				// registered or rejected
				Logger.d("1");
				// The date is read as milliseconds since the epoch and formatted as day.month.year
				// in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				String dateStr = sdf.format(new Date(date));
				// Only F and R set the text. Any other status with a date still makes the date
				// view visible, without changing its text.
				if (status.equalsIgnoreCase("F")) {
					Logger.d("2");
					registrationDate.setText(getActivity().getString(R.string.registrationStatus_registeredInDay) + " " + dateStr);
				} else if (status.equalsIgnoreCase("R")) {
					Logger.d("3");
					registrationDate.setText(getActivity().getString(R.string.registrationStatus_rejectedInDay) + " " + dateStr);
				}
				registrationDate.setVisibility(View.VISIBLE);
			}
		}
	}
}
