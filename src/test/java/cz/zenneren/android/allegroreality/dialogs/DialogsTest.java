/*
 * Robolectric tests of the dialogs reached from the options menu. Each test starts the app through
 * TestSupport and opens a dialog by a menu click or a chooser row. It drives fields with
 * key-by-key input and bars with dragged touches. It then checks what the dialog shows, what it
 * reports to its listener, or what it sends to the server replacement.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.text.NumberFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;

/**
 * The mortgage, about and feedback dialogs, opened from the map's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/** Types at the field's cursor, one key at a time, as the keyboard's input connection does; \b deletes. */
	private static void type(EditText field, String keys) {
		// Each char replaces the current selection, so after selectAll the first key replaces the
		// whole text. \b replaces the selection with nothing, so it deletes only a selection,
		// never the char before a bare cursor.
		for (char key : keys.toCharArray()) {
			Editable text = field.getText();
			int start = field.getSelectionStart();
			String typed = key == '\b' ? "" : String.valueOf(key);
			// Editable.replace notifies the field's text watchers, as a keyboard edit does, so the
			// dialog's reaction runs after every key.
			text.replace(start, field.getSelectionEnd(), typed);
			Selection.setSelection(text, start + typed.length());
		}
	}

	private static String grouped(int value) {
		// Uses the JVM's default locale; in English, 1234567 becomes 1,234,567.
		return NumberFormat.getInstance().format(value);
	}

	private static MortgageDialog openMortgage() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		shadowOf(activity).clickMenuItem(R.id.menuMortgage);
		// lays the dialog out, so that its bars have their size
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog Robolectric recorded is the one the menu item just showed; the cast
		// fails if the menu opened another kind.
		return (MortgageDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the about menu's chooser and returns its rows. */
	private static ListView aboutChooser() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	private static Dialog choose(ListView list, int row) {
		// performItemClick needs a row view, so one is made from the adapter rather than taken
		// from a laid-out list. The row index serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return ShadowDialog.getLatestDialog();
	}

	private static String rowText(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text1)).getText().toString();
	}

	@Test
	public void mortgageFieldsAndBarsKeepInStepAndCloseReportsTheBars() throws Exception {
		MortgageDialog dialog = openMortgage();
		EditText price = (EditText) dialog.findViewById(R.id.mortgageDlg_edtPrice);
		EditText years = (EditText) dialog.findViewById(R.id.mortgageDlg_edtYears);
		SeekBar priceBar = (SeekBar) dialog.findViewById(R.id.mortgageDlg_seekBarPrice);
		SeekBar yearsBar = (SeekBar) dialog.findViewById(R.id.mortgageDlg_seekBarYears);
		// Opened from the map, the price starts at 0 and the years field and bar at 30.
		assertEquals("0", price.getText().toString());
		assertEquals("30", years.getText().toString());
		assertEquals(30, yearsBar.getProgress());

		price.selectAll();
		type(price, "1234567");
		assertEquals(grouped(1234567), price.getText().toString());
		// Typing 1234567 gives progress 1234, so the price bar counts whole thousands, with the
		// remainder dropped.
		assertEquals(1234, priceBar.getProgress());

		// Drags from the bar's middle a quarter of its width to the left, which must bring
		// progress below 30; the years field must follow the bar.
		TestSupport.drag(yearsBar, yearsBar.getWidth() / 2f, yearsBar.getHeight() / 2f, -yearsBar.getWidth() / 4f, 0);
		assertTrue(yearsBar.getProgress() < 30);
		assertEquals(Integer.toString(yearsBar.getProgress()), years.getText().toString());

		int[] reported = new int[2];
		// The lambda receives dialog, button, price and years. The array lets it store the last
		// two for the checks.
		dialog.setOnMortgageDialogClickListener((d, which, p, y) -> { reported[0] = p; reported[1] = y; });
		dialog.findViewById(R.id.btn_footer_close).performClick();
		assertFalse(dialog.isShowing());
		// The reported price is 1234000, the bar's 1234 times 1000, not the typed 1234567: close
		// reports the bar, not the field.
		assertEquals(1234000, reported[0]);
		assertEquals(yearsBar.getProgress(), reported[1]);
	}

	@Test
	@Config(qualifiers = "cs")
	public void mortgageFieldsReadCzechGroupingAndClampTheBars() throws Exception {
		MortgageDialog dialog = openMortgage();
		EditText price = (EditText) dialog.findViewById(R.id.mortgageDlg_edtPrice);
		EditText years = (EditText) dialog.findViewById(R.id.mortgageDlg_edtYears);
		SeekBar priceBar = (SeekBar) dialog.findViewById(R.id.mortgageDlg_seekBarPrice);

		// beyond int and beyond the bar's maximum
		price.selectAll();
		type(price, "99999999999");
		// 99999999999 exceeds int, hence the long. The field keeps the grouped digits while the
		// bar stops at its maximum.
		assertEquals(NumberFormat.getInstance().format(99999999999L), price.getText().toString());
		assertEquals(priceBar.getMax(), priceBar.getProgress());
		// an empty field leaves the bar
		price.selectAll();
		type(price, "\b");
		assertEquals("", price.getText().toString());
		assertEquals(priceBar.getMax(), priceBar.getProgress());

		// the grouped text that the drag writes is read back to the same place
		TestSupport.drag(priceBar, priceBar.getWidth() / 2f, priceBar.getHeight() / 2f, -priceBar.getWidth() / 8f, 0);
		int dragged = priceBar.getProgress();
		// An eighth of the width left of the middle must land strictly between the ends, so
		// clamping alone cannot pass this check.
		assertTrue(dragged > 0 && dragged < priceBar.getMax());
		assertEquals(grouped(dragged * 1000), price.getText().toString());

		years.selectAll();
		type(years, "55");
		int[] reported = new int[2];
		dialog.setOnMortgageDialogClickListener((d, which, p, y) -> { reported[0] = p; reported[1] = y; });
		dialog.findViewById(R.id.btn_footer_close).performClick();
		assertEquals(dragged * 1000, reported[0]);
		// 55 years typed but 40 reported: years beyond the bar's range are clamped when the dialog
		// reports them.
		assertEquals(40, reported[1]);
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		ListView chooser = aboutChooser();
		// The chooser has exactly two rows, about first and feedback second.
		assertEquals(2, chooser.getCount());
		assertEquals("O aplikaci", rowText(chooser, 0));
		assertEquals("Napište nám", rowText(chooser, 1));
		Dialog about = choose(chooser, 0);
		assertTrue(about instanceof AboutDialog && about.isShowing());
		// This is the same version string the feedback request carries in its first line.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
	}

	@Test
	public void feedbackPrefillsTheAccountAndSendsVersionEmailAndMessage() throws Exception {
		// The account is added before the app starts, so the feedback dialog finds it when it
		// opens and prefills its address.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jan@gmail.com", "com.google"));
		Dialog feedback = choose(aboutChooser(), 1);
		EditText email = (EditText) feedback.findViewById(R.id.feedback_myEmail);
		View clear = feedback.findViewById(R.id.feedback_edtButton);
		assertEquals("jan@gmail.com", email.getText().toString());
		// The clear button shows only while the address field has text; clearing the field empties
		// it and hides the button.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", email.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		type(email, "eva@example.cz");
		type((EditText) feedback.findViewById(R.id.feedback_message), "Díky & ahoj");
		// Requests are cleared right before sending, so the filtered list below holds only this
		// send.
		TestSupport.server().clearRequests();
		feedback.findViewById(R.id.btn_footer_accept).performClick();

		String sent = RuntimeEnvironment.getApplication().getString(R.string.feedback_MessageSent);
		TestSupport.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// The message parameter carries the version line, the email line, a blank line and the
		// typed text, in that order, and exactly one feedback request is made.
		assertEquals(List.of("server.example/reality-server/public/admin/get/feedback?message=Verze: 1.0\nEmail: eva@example.cz\n\nDíky & ahoj"),
				TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/feedback")).toList());
	}

	@Test
	public void feedbackThatCannotReachTheServerSaysSendingFailed() throws Exception {
		Dialog feedback = choose(aboutChooser(), 1);
		int closedPort;
		// try-with-resources frees the port before it is used, so the proxy then points at a port
		// nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		TestSupport.proxyTo(closedPort);
		try {
			feedback.findViewById(R.id.btn_footer_accept).performClick();
			String failed = RuntimeEnvironment.getApplication().getString(R.string.feedback_MessageSendError);
			TestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The proxy setting is a JVM-wide property shared with the other tests. server()
			// points it back at the replacement even when the wait above fails.
			TestSupport.server();
		}
	}
}
