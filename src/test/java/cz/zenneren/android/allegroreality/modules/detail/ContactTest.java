/*
 * Robolectric tests that go from the map's list button into an advert's detail and its contact
 * form. They check what the form is filled with, what pressing OK sends to the test server, and
 * the dialogs shown when sending fails. follow waits for the previous activity to queue a start,
 * builds the started activity from that intent and keeps the intent in started. submit then hands
 * the form's result back to the detail under that intent, so follow must run for the form before
 * submit. shown picks the pager child whose left edge equals the pager's scroll offset, which is
 * the page on screen.
 */
package cz.zenneren.android.allegroreality.modules.detail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseContactActivity;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.favoritedetail.FavoriteDetailContactActivity;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.services.FavDataService;

/**
 * Contacting the advertiser: the detail's contact form, filled for the advert, and its sending.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * The intent that follow consumed last; submit passes it to receiveResult so the detail can
	 * match the result to the start it made.
	 */
	private Intent started;

	/** Waits for the activity that from starts and builds it as Android would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T follow(Activity from) throws Exception {
		// Peeking leaves the intent queued, and the next line consumes it, so a later follow on
		// the same activity waits for a new start.
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		started = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, so the form's concrete subclass is
		// built, and setup takes it through the usual lifecycle to resumed.
		return (T) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	/** Start, the map's list button, the row's detail. */
	private BaseDetailActivity openDetail(int row) throws Exception {
		MainMapActivity map = TestSupport.startApp().get();
		map.findViewById(R.id.btnList).performClick();
		MainListActivity list = follow(map);
		shadowOf(list.getListView()).performItemClick(row);
		return follow(list);
	}

	/** A view of the page that the detail shows. */
	private static View shown(BaseDetailActivity detail, int id) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The loop has no upper bound: it relies on some child lining up with the scroll offset.
		for (int i = 0;; i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i).findViewById(id);
			}
		}
	}

	/** Taps a button of the form and hands its result back to the detail. */
	private void submit(BaseDetailActivity detail, BaseContactActivity form, int button) {
		form.findViewById(button).performClick();
		// The form must finish on either button; its result code and intent are read from its
		// shadow only after that.
		assertTrue(form.isFinishing());
		shadowOf(detail).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/** Waits for the progress dialog to give way and returns the error dialog's title and message. */
	private static String errorDialog() throws Exception {
		// A ProgressDialog is itself an AlertDialog, so the latest alert dialog is the progress
		// one until the error dialog replaces it.
		TestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Joined as "title: message", the shape the tests' expected strings use.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	private static void addAccount(String name, String type) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> contactRequests() throws Exception {
		// Keeps only contact sends, dropping the list, detail and picture requests that the server
		// also recorded.
		return TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/contact?")).toList();
	}

	@Test
	public void contactButtonOpensTheFormFilledForTheAdvert() throws Exception {
		// Of the three accounts, the own-address field is expected to show the first with the
		// second account type, so the first account is passed over and order decides between the
		// other two.
		addAccount("ja@example.cz", "com.example");
		addAccount("ja.novak@gmail.com", "com.google");
		addAccount("druhy@gmail.com", "com.google");
		// 1006, bezrealitky: e-mail and Skype, a picture
		BaseDetailActivity detail = openDetail(9);
		shown(detail, R.id.listitemDetail_btnContact).performClick();
		BaseContactActivity form = follow(detail);

		assertEquals("Tereza Veselá", text(form, R.id.contact_name));
		// The photo loads in the background, so the test waits for a drawable before checking the
		// other fields.
		TestSupport.idleUntil(() -> ((ImageView) form.findViewById(R.id.contact_photo)).getDrawable() != null);
		// The order is phone, e-mail, ICQ, Skype; this advert shows only the e-mail and Skype
		// rows.
		assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), List.of(form.findViewById(R.id.contactDlg_tel).getVisibility(),
				form.findViewById(R.id.contactDlg_email).getVisibility(), form.findViewById(R.id.contactDlg_icq).getVisibility(),
				form.findViewById(R.id.contactDlg_skype).getVisibility()));
		assertEquals("tereza.vesela@example.cz", text(form, R.id.contact_email));
		assertEquals("tereza.vesela", text(form, R.id.contact_skype));
		assertEquals("ja.novak@gmail.com", text(form, R.id.contact_myemail));
		// The message is prefilled from a string resource, formatted with the advert's web
		// address.
		assertEquals(form.getString(R.string.realityMessage1, "http://server.example/inzerat/1006"), text(form, R.id.contact_message));
		View ok = form.findViewById(R.id.contact_btnOk);
		// OK stays disabled until the checkbox is ticked, and ticking it enables it.
		assertFalse(ok.isEnabled());
		form.findViewById(R.id.bzr_checkbox).performClick();
		assertTrue(ok.isEnabled());
	}

	@Test
	public void okSendsTheMessageAndShowsTheServersReply() throws Exception {
		addAccount("ja+byty@gmail.com", "com.google");
		// 2001, wikireality: no terms to accept
		BaseDetailActivity detail = openDetail(5);
		// The contact view on the page opens the same form as the button.
		shown(detail, R.id.listitemDetail_ContactView).performClick();
		BaseContactActivity form = follow(detail);
		// The message holds &, =, a newline and accented letters; the expected request below joins
		// it in raw, so it must arrive as typed.
		String message = "Byt 2+kk & sklep = zájem?\nDěkuji";
		((EditText) form.findViewById(R.id.contact_message)).setText(message);
		((EditText) form.findViewById(R.id.contact_ownPhone)).setText("+420 777 000 111");
		// Cleared so the contact filter below sees only this send.
		TestSupport.server().clearRequests();
		submit(detail, form, R.id.contact_btnOk);

		// Right after the result comes back, a progress dialog is up; the test then waits for it
		// to close.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		TestSupport.idleUntil(() -> !progress.isShowing());
		assertEquals("Zpráva byla odeslána.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("server.example/reality-server/public/admin/get/contact?id=2001&type=wikireality&email=ja+byty@gmail.com&message="
				+ message + "&phone=+420 777 000 111"), contactRequests());
		// the phone typed comes back next time
		shown(detail, R.id.listitemDetail_btnContact).performClick();
		// The phone typed into the last form is prefilled in the next one.
		assertEquals("+420 777 000 111", text(follow(detail), R.id.contact_ownPhone));
	}

	@Test
	public void cancelSendsNothingAndRefusalOrFailureShowsAnError() throws Exception {
		addAccount("ja@gmail.com", "com.google");
		BaseDetailActivity detail = openDetail(5);
		View contact = shown(detail, R.id.listitemDetail_btnContact);
		contact.performClick();
		// Dialogs counted before cancelling, to show that cancel adds none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		submit(detail, follow(detail), R.id.contact_btnCancel);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		contact.performClick();
		BaseContactActivity form = follow(detail);
		((EditText) form.findViewById(R.id.contact_message)).setText("");
		TestSupport.server().clearRequests();
		submit(detail, form, R.id.contact_btnOk);
		// An empty message is not stopped in the app: exactly one contact request reaches the
		// server, and the error dialog follows.
		assertEquals("Chyba odeslání: Vyplňte prosím text zprávy.", errorDialog());
		assertEquals(1, contactRequests().size());

		// a server that fails the request
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		failing.start();
		try {
			contact.performClick();
			form = follow(detail);
			// Traffic goes to the failing server only after the form has opened, so only the send
			// hits it.
			TestSupport.proxyTo(failing.getAddress().getPort());
			submit(detail, form, R.id.contact_btnOk);
			assertEquals("Chyba odeslání: Zprávu inzerentovi se nepodařilo odeslat.", errorDialog());
		} finally {
			failing.stop(0);
			TestSupport.server();
		}
	}

	@Test
	public void favouritesContactFormFindsItsAdvert() throws Exception {
		// Starring the advert and opening favourites from the detail menu leads to a favourite's
		// detail.
		BaseDetailActivity detail = openDetail(5);
		shown(detail, R.id.listitemDetail_Fav).performClick();
		shadowOf(detail).clickMenuItem(R.id.menuFavorites);
		Activity favourites = follow(detail);
		// The favourites load in the background, so the test waits for the first stored detail
		// before tapping its row.
		TestSupport.idleUntil(() -> FavDataService.adverts.getAdvertDetailObject(0) != null);
		shadowOf(((ListActivity) favourites).getListView()).performItemClick(0);
		BaseDetailActivity favourite = follow(favourites);
		shown(favourite, R.id.listitemDetail_btnContact).performClick();
		BaseContactActivity form = follow(favourite);

		// A favourite's detail opens its own contact form class, filled from the stored advert.
		assertTrue(form instanceof FavoriteDetailContactActivity);
		assertEquals("Petr Svoboda, RK Centrum", text(form, R.id.contact_name));
	}
}
