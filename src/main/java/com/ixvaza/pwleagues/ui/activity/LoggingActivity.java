/*
 * Shows the app-private file "log.txt" in a scrollable text view, with a button that deletes the
 * file. The views are built in code, and the file is read once in onCreate, so the shown text is
 * not refreshed afterwards apart from the "Deleted" message.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

public class LoggingActivity extends Activity implements View.OnClickListener {
	private TextView logTextView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createLayout();
	}

	private void createLayout() {
		LinearLayout verticalLinear = new LinearLayout(this);
		verticalLinear.setOrientation(LinearLayout.VERTICAL);

		Button clearButton = new Button(this);
		clearButton.setText("Clear Log");
		clearButton.setOnClickListener(this);

		// Full width and wrap-content height, used for both the text view and the scrolled
		// container.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ScrollView scrollView = new ScrollView(this);

		logTextView = new TextView(this);
		logTextView.setPadding(10, 10, 10, 10);

		verticalLinear.addView(clearButton);
		verticalLinear.addView(logTextView, linearParams);
		scrollView.addView(verticalLinear, linearParams);
		setContentView(scrollView);

		String data = "";
		try {
			FileInputStream fIn = openFileInput("log.txt");
			// The buffer size comes from available(), which is treated as the file length. The
			// loop keeps reading because read may return fewer bytes than asked, stopping when the
			// buffer is full or the stream ends.
			byte[] input = new byte[fIn.available()];
			int offset = 0;
			int count;
			while (offset < input.length
					&& (count = fIn.read(input, offset, input.length - offset)) != -1) {
				offset += count;
			}
			// Decodes the bytes with the platform default charset.
			data = data + (new String(input));

			fIn.close();
			logTextView.setText(data);
		} catch (IOException e) {
			e.printStackTrace(System.err);
			logTextView.setText("No data");
		}

	}

	@Override
	public void onClick(final View view) {
		// deleteFile returns false when nothing was deleted, and the text is then left unchanged.
		if (this.deleteFile("log.txt")) {
			logTextView.setText("Deleted");
		}
	}

}
