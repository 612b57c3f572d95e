/*
 * Shows a dialog offering a regular or a one-time option for one payment method and reports the
 * choice to a PageListener. The constructor sets up the window and layout, then init attaches one
 * shared click listener to both radio buttons and both buttons. Picking a radio button clears the
 * other one. OK calls summit, which reports the choice and dismisses the dialog. Cancel only
 * dismisses it. The spice manager runs between onStart and onStop, so it is tied to the dialog
 * being on screen.
 */
package melnevex.libv3.service.shop.payment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.callback.PageListener;
import melnevex.libv3.R;

public class SMARTAirtimeDialog extends Dialog {

	// robospice
	private ErrorHandlingSpiceManager mSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

	private Context context;
	private PageListener _listener;
	private int mPayMethod;
	private Button btnOK, btnCancel;
	private RadioButton radioRegular, radioOnetime;

	public SMARTAirtimeDialog(Context context, PageListener listener,
							  int paymethod) {
		super(context);
		this.mPayMethod = paymethod;

		// Android requires this call before setContentView, or the window throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_smart_airtime);
		if (!AppConfig.useFixedDialogSize)
			getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		else{
			// The fixed size comes from dimension resources in pixels, truncated to int.
			getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.dialog_width),  (int) getContext().getResources().getDimension(R.dimen.dialog_height));
		}
		// A colour value of 0 is fully transparent, so the default dialog frame is hidden and only
		// the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		_listener = listener;
		// init must come after setContentView, because findViewById returns null until the layout
		// is inflated.
		init();
	}

	private void init() {
		radioRegular = (RadioButton) findViewById(R.id.radio_regular);
		radioRegular.setOnClickListener(_click);
		radioOnetime = (RadioButton) findViewById(R.id.radio_onetime);
		radioOnetime.setOnClickListener(_click);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(_click);
		btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(_click);
	}

	private View.OnClickListener _click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok) {
				summit();
			} else if (v.getId() == R.id.btn_cancel) {
				dismiss();
			} else if (v.getId() == R.id.radio_regular) {
				// Clearing the opposite button by hand keeps the two choices mutually exclusive.
				radioOnetime.setChecked(false);
			} else if (v.getId() == R.id.radio_onetime) {
				radioRegular.setChecked(false);
			}
		}
	};

	/**
	 * The payment method passed to the constructor is sent back unchanged. Any state other than
	 * regular being checked, including neither button checked, goes to onPageDeselected.
	 */
	private void summit() {
		if (radioRegular.isChecked()) {
			_listener.onPageSelected(mPayMethod);
		} else {
			_listener.onPageDeselected(mPayMethod);
		}
		dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSpiceManager.start(getContext());
	}

	@Override
	protected void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
	}


}
