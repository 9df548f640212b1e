/*
 * Collects a package name and, on OK, opens SetCommissionListActivity with it as the package_name
 * extra. An empty name only shows a toast, and Cancel acts like Back.
 */
package com.drabevan.enlifewallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/** The "Set Commission" item of HomeActivity's grid: asks for a package, then lists its rates. */
public class SetCommissionActivity extends Activity implements View.OnClickListener {

	private EditText packages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_commission);
		packages = (EditText) findViewById(R.id.package_name);
		((Button) findViewById(R.id.BTN_OK)).setOnClickListener(this);
		((Button) findViewById(R.id.BTN_CANCEL)).setOnClickListener(this);
	}

	public void onClick(View view) {
		// Both buttons share this listener and are told apart by their shown text, so renaming
		// either label in the layout leaves that button doing nothing.
		String buttonText = ((Button) view).getText().toString();
		if (buttonText.equals("OK")) {
			if (packages.getText().toString().equals("")) {
				Toast.makeText(getBaseContext(), "Provide Package Name", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(SetCommissionActivity.this, SetCommissionListActivity.class);
				intent.putExtra("package_name", packages.getText().toString());
				startActivity(intent);
			}
		} else if (buttonText.equals("Cancel")) {
			onBackPressed();
		}
	}
}
