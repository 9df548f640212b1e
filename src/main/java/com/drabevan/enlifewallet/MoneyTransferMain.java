package com.drabevan.enlifewallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/** The "Money Transfer" item of HomeActivity's grid: hands on to adding a beneficiary. */
public class MoneyTransferMain extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_transfer_main);
		((Button) findViewById(R.id.add_beneficiary)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		startActivity(new Intent(MoneyTransferMain.this, MoneyBenefitActivity.class));
	}
}
