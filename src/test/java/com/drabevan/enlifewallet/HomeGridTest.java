/*
 * Checks that HomeActivity's grid follows the user type and service list stored in MyPrefs. Each
 * test seeds those values, starts the home screen and compares its labels, in order, with an
 * expected list. It then walks the items: each cell must show its label and an icon, and tapping
 * it must open the screen that SCREENS pairs with that label. Because the walk goes by position,
 * it catches labels and tap targets drifting apart when items are left out.
 */
package com.drabevan.enlifewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeGridTest extends SiteTest {
	/**
	 * Maps each grid label except Exit to its screen class, built from an alternating label, class
	 * array so each pair stays side by side.
	 */
	private static final Map<String, Class<?>> SCREENS = new HashMap<>();
	static {
		Object[] pairs = { "Recharge", RechargeMobileActivity.class, "Special Recharge", RechargeSTVActivity.class,
				"DTH", RechargeDTHActivity.class, "Postpaid Bills", RechargePostpaidActivity.class,
				"Light Bill", RechargeLbillActivity.class, "Insurance", RechargeInsuranceActivity.class,
				"Gas", RechargeGasActivity.class, "Money Transfer", MoneyTransferMain.class,
				"Lightbill Register", CreateEbilluserActivity.class, "Light Bill Pay", RechargeEbillActivity.class,
				"Bulk SMS", SendBulkSMSActivity.class, "Bulk SMS Report", BulkSMSListActivity.class,
				"Payment Request", PaymentRequestActivity.class, "Balance Enquiry", BalanceCheckActivity.class,
				"Payment Transfer", CreditTransferActivity.class, "Revert Payment", DebitTransferActivity.class,
				"Last 10 Transaction", RechargeListActivity.class, "Recharge History", SearchHistoryActivity.class,
				"Complaint", ComplaintActivity.class, "Complaint Status", ComplaintStatusActivity.class,
				"Last 10 Dispute", ComplaintListActivity.class, "Search Recharge", SearchMobileActivity.class,
				"Create User", CreateUserActivity.class, "Credit List", CreditList.class, "Debit List", DebitList.class,
				"Create Package", CreatePackageActivity.class, "Search Package", SearchPackageActivity.class,
				"Set Commission", SetCommissionActivity.class, "Web Packages", WebPackagesActivity.class,
				"Order Website", RechargeWebsiteActivity.class, "My Commission", CommissionSlabeActivity.class,
				"Change Password", ChangePasswordActivity.class, "About Us", AboutActivity.class };
		// Steps by two: pairs[i] is a label and pairs[i + 1] is its class.
		for (int i = 0; i < pairs.length; i += 2)
			SCREENS.put((String) pairs[i], (Class<?>) pairs[i + 1]);
	}

	/** The grid shows what the user type and services allow, each with its label, and each tap opens that item's screen. */
	private void assertGrid(String usertype, String services, String... expected) {
		// Seeded before the activity is set up, so whatever HomeActivity builds from MyPrefs
		// during creation already sees these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("loginuser", "someone").putString("usertype_id", usertype).putString("myservices", services).commit();
		Activity home = Robolectric.setupActivity(HomeActivity.class);
		List<String> labels = labels(home);
		assertEquals(Arrays.asList(expected), labels);
		GridView grid = home.findViewById(R.id.gridView1);
		// Stops before the last item, Exit, because tapping it ends the process, as JobsTest's
		// exit test shows; every expected list ends with Exit.
		for (int position = 0; position < labels.size() - 1; position++) {
			View item = grid.getAdapter().getView(position, null, grid);
			assertEquals(labels.get(position), ((TextView) item.findViewById(R.id.textView1)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.imageView1)).getDrawable());
			grid.performItemClick(null, position, position);
			// getNextStartedActivity takes the intent off the queue, so each check reads only the
			// screen this tap opened.
			assertEquals(labels.get(position), SCREENS.get(labels.get(position)).getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void adminWithAllServicesSeesEveryItem() {
		// Every SCREENS label plus Exit, in the same order as the map's source array: 34 items, so
		// 33 taps are checked.
		assertGrid("1", "1,2,3,5,6,7,8,9,10,11", "Recharge", "Special Recharge", "DTH", "Postpaid Bills", "Light Bill",
				"Insurance", "Gas", "Money Transfer", "Lightbill Register", "Light Bill Pay", "Bulk SMS", "Bulk SMS Report",
				"Payment Request", "Balance Enquiry", "Payment Transfer", "Revert Payment", "Last 10 Transaction",
				"Recharge History", "Complaint", "Complaint Status", "Last 10 Dispute", "Search Recharge", "Create User",
				"Credit List", "Debit List", "Create Package", "Search Package", "Set Commission", "Web Packages",
				"Order Website", "My Commission", "Change Password", "About Us", "Exit");
	}

	@Test
	public void retailerItemsShiftWhenServicesAreLeftOut() {
		// With type 5 and services 2,10 only ten items remain, so DTH sits at position 0 and Money
		// Transfer at 1; the taps prove each one still opens its own screen.
		assertGrid("5", "2,10", "DTH", "Money Transfer", "Payment Request", "Balance Enquiry", "Credit List",
				"Debit List", "My Commission", "Change Password", "About Us", "Exit");
	}

	@Test
	public void userTypeTwoGetsNoRechargesButTheReports() {
		// Type 2 loses every recharge, bill and money transfer item but keeps the bulk SMS,
		// history and complaint items, sixteen in all.
		assertGrid("2", "1,5,10", "Bulk SMS", "Bulk SMS Report", "Payment Request", "Balance Enquiry",
				"Last 10 Transaction", "Recharge History", "Complaint", "Complaint Status", "Last 10 Dispute",
				"Search Recharge", "Credit List", "Debit List", "My Commission", "Change Password", "About Us", "Exit");
	}
}
