package com.drabevan.enlifewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SiteTest {

	@Test
	public void goodLoginKeepsTheUserAndOpensHisGrid() {
		Activity home = login("retailer", "ret123");
		assertTrue(home instanceof HomeActivity);
		SharedPreferences prefs = home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		assertEquals("retailer", prefs.getString("loginuser", null));
		assertEquals("ret123", prefs.getString("loginpwd", null));
		assertEquals("5", prefs.getString("usertype_id", null));
		assertEquals("1,2,6,10,11", prefs.getString("myservices", null));
		assertEquals("Retailer", prefs.getString("utypes", null));
		assertEquals("SBI 70008000,Axis 90001000", prefs.getString("banks", null));
		assertTrue(labels(home).contains("Light Bill"));
		assertFalse(labels(home).contains("Create Package"));
	}

	@Test
	public void refusedLoginShowsTheSitesMessage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.username, "retailer");
		click(login, "OK");
		assertEquals("Provide Password", toast());
		type(login, R.id.password, "wrong");
		click(login, "OK");
		assertEquals("Invalid username or password", dialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void setCommissionListsThePackagesRates() {
		Activity set = open("distributor", "dist123", "Set Commission");
		click(set, "OK");
		assertEquals("Provide Package Name", toast());
		type(set, R.id.package_name, "Silver+");
		click(set, "OK");
		SetCommissionListActivity list = (SetCommissionListActivity) next(set);
		assertEquals("Silver+", list.getIntent().getStringExtra("package_name"));
		ListAdapter rows = list.getListView().getAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("Operator", ((Map<?, ?>) rows.getItem(0)).get("operator_name"));
		Map<?, ?> airtel = (Map<?, ?>) rows.getItem(1);
		assertEquals("Airtel Mobile 2.50 3.00", airtel.get("operator_name") + " " + airtel.get("service_name") + " "
				+ airtel.get("commission") + " " + airtel.get("commision_fapi"));
		assertEquals("5.00", ((Map<?, ?>) rows.getItem(3)).get("sr_charge"));
	}

	@Test
	public void moneyTransferOpensTheBeneficiaryScreen() {
		Activity main = open("retailer", "ret123", "Money Transfer");
		click(main, "Add Beneficiary");
		assertTrue(next(main) instanceof MoneyBenefitActivity);
	}
}
