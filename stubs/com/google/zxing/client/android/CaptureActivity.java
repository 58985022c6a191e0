// Stand-in for the zxing barcode scanner (see README).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for zxing's camera scanner screen: the code is typed instead of scanned. OK returns it as
 * SCAN_RESULT with RESULT_OK; Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	private EditText edtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edtCode = new EditText(this);
		edtCode.setHint("QR code");
		Button btnOk = new Button(this);
		btnOk.setText("OK");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SCAN_RESULT is set; zxing also returns the format under SCAN_RESULT_FORMAT.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", edtCode.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(edtCode);
		layout.addView(btnOk);
		setContentView(layout);
	}
}
