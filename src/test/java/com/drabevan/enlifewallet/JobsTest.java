/*
 * Drives whole jobs through the app against the running site. Each test logs in, opens a grid
 * item, fills fields, taps buttons and reads back toasts, alert text, field contents or the site's
 * log. Many tests first submit with a field missing and expect a toast, then submit once offline
 * and expect the failure toast with the typed values kept, and only then submit to the live site.
 * Values the site must see as new are built from UNIQUE, so repeated runs against the same site
 * start fresh.
 */
package com.drabevan.enlifewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class JobsTest extends SiteTest {
	/**
	 * Up to nine digits taken from the clock, so consumer numbers and package names differ from
	 * earlier runs and the first submission is not refused as a duplicate.
	 */
	private static final String UNIQUE = String.valueOf(System.nanoTime() % 1000000000L);

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idling runs the selection callbacks the spinner posts to the main looper, so a screen
		// that reacts to the choice has done so before the next step.
		idle();
	}

	@Test
	public void exitLogsOutAndClearsTheUser() throws Exception {
		Activity home = login("agent", "ag&nt+1");
		int exit = labels(home).indexOf("Exit");
		// Allows every permission except exiting the process, which becomes a SecurityException
		// carrying the status; System.exit(0) from the Exit item then shows up here as "exit 0"
		// instead of ending the test run.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, exit, exit);
			idle();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("", home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("loginuser", null));
		assertTrue(home.isFinishing());
		// The logout post carries the stored credentials form-encoded, with & as %26 and + as %2B.
		assertTrue(siteLog().contains("LogOut.php username=agent&password=ag%26nt%2B1&submit=Submit"));
	}

	@Test
	public void dthRechargeIsTakenFromTheBalance() {
		Activity dth = open("retailer", "ret123", "DTH");
		select(dth, R.id.provider, 4);
		type(dth, R.id.mobileno, "3012345678");
		click(dth, "OK");
		assertEquals("Provide Amount", toast());
		type(dth, R.id.amount, "120");
		// Offline the post gets no reply, so the screen toasts the failure and keeps the typed
		// amount for a retry.
		offline(() -> click(dth, "OK"));
		assertEquals(FAILED, toast());
		assertEquals("120", text(dth, R.id.amount));
		type(dth, R.id.amount, "99999");
		click(dth, "OK");
		assertTrue(dialog(), dialog().startsWith("Insufficient balance"));
		// Provider and number are entered again before the last OK, so the success does not depend
		// on what the refused request left in the form.
		select(dth, R.id.provider, 4);
		type(dth, R.id.mobileno, "3012345678");
		type(dth, R.id.amount, "120");
		click(dth, "OK");
		assertTrue(dialog(), dialog().matches("Recharge successful. Recharge ID \\d+: Dish TV 3012345678 Rs 120.00. Balance Rs \\d+.\\d\\d"));
		assertEquals("", text(dth, R.id.amount));
	}

	@Test
	public void lightBillShowsTheOperatorsFieldsAndPaysTheOutstanding() {
		Activity bill = open("admin", "admin123", "Light Bill");
		// Provider 3 asks for extra values, so row 1 shows with its two labels while row 3 stays
		// hidden.
		select(bill, R.id.provider, 3);
		assertEquals(View.VISIBLE, bill.findViewById(R.id.row1).getVisibility());
		assertEquals("Billing Unit", text(bill, R.id.field1));
		assertEquals("Processing Cycle", text(bill, R.id.field2));
		assertEquals(View.INVISIBLE, bill.findViewById(R.id.row3).getVisibility());
		type(bill, R.id.mobileno, "700800900");
		click(bill, "Check Outstanding");
		// Check Outstanding fills the amount from the site, here 410.00 for this consumer.
		assertEquals("410.00", text(bill, R.id.amount));
		type(bill, R.id.value1, "BU12");
		type(bill, R.id.value2, "C3");
		offline(() -> click(bill, "OK"));
		assertEquals(FAILED, toast());
		assertEquals("BU12", text(bill, R.id.value1));
		click(bill, "OK");
		assertTrue(dialog(), dialog().startsWith("Recharge successful. Recharge ID "));
		select(bill, R.id.provider, 3);
		type(bill, R.id.mobileno, "700800900");
		click(bill, "Check Outstanding");
		// After paying, the same consumer has nothing outstanding: the amount reads 0.00 and a
		// toast says so.
		assertEquals("0.00", text(bill, R.id.amount));
		assertEquals("No outstanding amount for consumer 700800900", toast());
		select(bill, R.id.provider, 15);
		assertEquals("Business Partner", text(bill, R.id.field1));
		select(bill, R.id.provider, 1);
		assertEquals(View.INVISIBLE, bill.findViewById(R.id.row1).getVisibility());
	}

	@Test
	public void lightBillRegisterRefusesASecondRegistration() {
		Activity reg = open("retailer", "ret123", "Lightbill Register");
		String[] fields = { "9" + UNIQUE, "9" + UNIQUE, "Asha & Ravi Shah", "12 Ring Road", "Surat", "9123456789" };
		int[] ids = { R.id.consumerno, R.id.consumerno2, R.id.billname, R.id.bill_adr, R.id.city, R.id.mobileno };
		// Both consumer number fields get the same value; the next line then makes them differ to
		// reach the match check.
		for (int i = 0; i < ids.length; i++)
			type(reg, ids[i], fields[i]);
		type(reg, R.id.consumerno2, "1");
		click(reg, "OK");
		assertEquals("Provide Same Consumer no as Above", toast());
		type(reg, R.id.consumerno2, fields[1]);
		offline(() -> click(reg, "OK"));
		assertEquals(FAILED, toast());
		assertEquals("Asha & Ravi Shah", text(reg, R.id.billname));
		String[] answers = { "Consumer 9" + UNIQUE + " of Torrent registered for Asha & Ravi Shah",
				"Consumer 9" + UNIQUE + " of Torrent is already registered" };
		// The same form goes in twice: the first time the site registers it, and the second time
		// it refuses the repeat. Fields are retyped on each pass so the second submission does not
		// rely on what the first left behind.
		for (String answer : answers) {
			for (int i = 0; i < ids.length; i++)
				type(reg, ids[i], fields[i]);
			click(reg, "OK");
			assertEquals(answer, dialog());
		}
	}

	@Test
	public void paymentRequestGoesIntoTheChosenBankAccount() {
		Activity req = open("retailer", "ret123", "Payment Request");
		assertEquals(2, ((Spinner) req.findViewById(R.id.bankac)).getCount());
		select(req, R.id.bankac, 1);
		select(req, R.id.pmethod, 2);
		type(req, R.id.amount, "500");
		click(req, "OK");
		assertEquals("Provide Reference Number", toast());
		type(req, R.id.ref_no, "UTR+778");
		offline(() -> click(req, "OK"));
		assertEquals(FAILED, toast());
		assertEquals("UTR+778", text(req, R.id.ref_no));
		click(req, "OK");
		// The reference keeps its + all the way to the site; the regex escapes it, along with the
		// parentheses.
		assertTrue(dialog(), dialog().matches("Payment request \\d+ of Rs 500.00 by imps \\(ref UTR\\+778\\) into Axis 90001000 sent to Parent"));
	}

	@Test
	public void complaintStatusTellsWhatTheSiteKnowsOfARecharge() {
		Activity dth = open("agent", "ag&nt+1", "DTH");
		type(dth, R.id.mobileno, "1122334455");
		type(dth, R.id.amount, "10");
		click(dth, "OK");
		// The recharge ID is read from the success alert, so the status lookup asks about a real
		// recharge; no provider is chosen, so the spinner's default applies.
		Matcher id = Pattern.compile("Recharge ID (\\d+)").matcher(dialog());
		assertTrue(id.find());
		Activity status = open("agent", "ag&nt+1", "Complaint Status");
		type(status, R.id.rec_id, id.group(1));
		click(status, "OK");
		assertEquals("Recharge ID " + id.group(1) + ": Tata Sky 1122334455 of Rs 10.00, status Success, no complaint open", dialog());
		type(status, R.id.rec_id, "99" + UNIQUE);
		click(status, "OK");
		assertEquals("No recharge with ID 99" + UNIQUE, dialog());
	}

	@Test
	public void createPackageRefusesADuplicateName() {
		Activity pack = open("admin", "admin123", "Create Package");
		Spinner types = pack.findViewById(R.id.usertype);
		assertEquals("Distributor Retailer", types.getItemAtPosition(0) + " " + types.getItemAtPosition(1));
		type(pack, R.id.package_name, "P" + UNIQUE + " & Co");
		offline(() -> click(pack, "OK"));
		assertEquals(FAILED, toast());
		assertEquals("P" + UNIQUE + " & Co", text(pack, R.id.package_name));
		// The first pass creates the package for the type at position 1 and the second is refused
		// as a duplicate; the name's & must survive encoding both times.
		for (String answer : new String[] { "Package P" + UNIQUE + " & Co created for Retailer", "Package P" + UNIQUE + " & Co already exists" }) {
			select(pack, R.id.usertype, 1);
			type(pack, R.id.package_name, "P" + UNIQUE + " & Co");
			click(pack, "OK");
			assertEquals(answer, dialog());
		}
	}

	/** Opens the beneficiary screen through Money Transfer and leaves its mobile field with this number. */
	private static Activity lookUp(String mobile) {
		Activity main = open("agent", "ag&nt+1", "Money Transfer");
		click(main, "Add Beneficiary");
		Activity ben = next(main);
		// Focusing the mobile field, typing, then moving focus to the first name field and idling
		// lets the screen act on the number as the field loses focus; the remitter lookup's answer
		// then shows in userinfo.
		ben.findViewById(R.id.mobileno).requestFocus();
		type(ben, R.id.mobileno, mobile);
		ben.findViewById(R.id.bfirstname).requestFocus();
		idle();
		return ben;
	}

	/** Adds a beneficiary for the registered remitter and returns the OTP screen it leads to. */
	private static Activity addBeneficiary(String first) {
		Activity ben = lookUp("9876543210");
		assertEquals("Ravi Kumar", text(ben, R.id.userinfo));
		fill(ben, first);
		// OK on a valid beneficiary for a registered remitter opens the OTP screen, which is
		// returned here.
		return next(ben);
	}

	private static void fill(Activity ben, String first) {
		type(ben, R.id.bfirstname, first);
		type(ben, R.id.blastname, "Verma");
		type(ben, R.id.ben_account, "123456789012");
		type(ben, R.id.ben_ifsc, "SBIN0001234");
		click(ben, "OK");
	}

	@Test
	public void moneyBenefitLooksUpTheRemitterAndAsksForAnOtp() {
		Activity ben = lookUp("8000000001");
		assertEquals("Remitter not registered", text(ben, R.id.userinfo));
		type(ben, R.id.mobileno, "12345");
		click(ben, "OK");
		assertEquals("Enter Valid Mobile Number", toast());
		type(ben, R.id.mobileno, "8000000001");
		fill(ben, "Mohan");
		assertEquals("Remitter 8000000001 not registered", dialog());
		Activity otp = addBeneficiary("Mohan");
		Bundle extras = otp.getIntent().getExtras();
		assertEquals("9876543210", extras.getString("mobileno"));
		// The OTP screen receives the remitter's mobile number and the site's numeric beneficiary
		// ID as extras.
		assertTrue(extras.getString("spaisa_ben_id").matches("\\d+"));
	}

	@Test
	public void beneficiaryOtpTakesOnlyTheSentCodeAndOnce() throws Exception {
		Activity otp = addBeneficiary("Gita");
		String id = otp.getIntent().getExtras().getString("spaisa_ben_id");
		// The six-digit code is read from the SMS line the site logged for this beneficiary's ID.
		Matcher sms = Pattern.compile("SMS to 9876543210: OTP (\\d{6}) to add beneficiary Gita Verma \\(ID " + id + "\\)").matcher(siteLog());
		assertTrue(sms.find());
		type(otp, R.id.otpno, sms.group(1));
		offline(() -> click(otp, "Confirm"));
		assertEquals(FAILED, toast());
		type(otp, R.id.otpno, sms.group(1));
		click(otp, "Confirm");
		assertEquals("Beneficiary Gita Verma (A/c 123456789012) added for Ravi Kumar", dialog());
		// Sending the same correct code a second time is refused with a toast.
		type(otp, R.id.otpno, sms.group(1));
		click(otp, "Confirm");
		assertEquals("You can not Resubmit OTP", toast());
		Activity other = addBeneficiary("Hari");
		// Picks a six-digit code other than the first beneficiary's for the second one.
		type(other, R.id.otpno, sms.group(1).equals("000000") ? "000001" : "000000");
		click(other, "Confirm");
		assertEquals("Invalid OTP", dialog());
	}

	@Test
	public void webPackagesShowTheChosenPackage() {
		Activity web = open("distributor", "dist123", "Web Packages");
		select(web, R.id.wpack, 4);
		click(web, "Search");
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Website Support", shown.getTitle().toString());
		assertEquals("A year of updates, backups and support for an existing site: Rs 2999", dialog());
		web.findViewById(R.id.BTN_OK).performClick();
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		// OK leaves a waiting alert showing. Destroying the activity before the reply is handled
		// must dismiss it, and no newer alert may appear afterwards.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(web);
		idle();
		assertSame(waiting, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(waiting.isShowing());
	}
}
