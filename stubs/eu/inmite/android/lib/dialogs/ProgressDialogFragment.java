// Stand-in for android-styled-dialogs' ProgressDialogFragment (a small replacement of that library,
// which no registry serves): a support DialogFragment showing a spinner and a message.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment {
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

	public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		// The context is dropped, while the library's builder keeps it.
		return new ProgressDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(getActivity()));
		TextView message = new TextView(getActivity());
		message.setPadding(padding, 0, 0, 0);
		message.setText(getArguments().getCharSequence(ARG_MESSAGE));
		layout.addView(message);
		return layout;
	}

	public static class ProgressDialogBuilder {
		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();
		private boolean cancelable = true;

		ProgressDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true);
		}

		public ProgressDialogBuilder setMessage(CharSequence message) {
			args.putCharSequence(ARG_MESSAGE, message);
			return this;
		}

		public ProgressDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public ProgressDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
			return this;
		}

		public DialogFragment show() {
			ProgressDialogFragment fragment = new ProgressDialogFragment();
			fragment.setArguments(args);
			fragment.setCancelable(cancelable);
			fragment.show(fragmentManager, "progress");
			return fragment;
		}
	}
}
