/*
 * Shows a contact form for one advert and hands the user's input back to the caller. The caller
 * passes either ADVERT_OBJECT_INDEX or both ADVERT_ID and ADVERT_TYPE, and the subclass's
 * getDetailObject overloads turn those extras into an AdvertDetailObject. The broker's details
 * then fill the views, and the sender fields are prefilled from the account, preferences and a
 * message template. Accept stores the phone and returns RESULT_OK with EMAIL_ADDRESS_FROM,
 * EMAIL_MESSAGE and MY_PHONE extras. Cancel returns RESULT_CANCELED.
 */
package cz.zenneren.android.allegroreality.modules.detail.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.ImageLoader;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.tools.PhoneTools;
import cz.zenneren.android.allegroreality.tools.StringTools;
import cz.zenneren.android.allegroreality.tools.Tools;

public abstract class BaseContactActivity extends Activity {
	
	public static final String EMAIL_ADDRESS_FROM = "EMAIL_ADDRESS_FROM";
	public static final String EMAIL_MESSAGE = "EMAIL_MESSAGE";
	public static final String MY_PHONE = "MY_PHONE";

	public static final String ADVERT_ID = "ADVERT_ID";
	public static final String ADVERT_TYPE = "ADVERT_TYPE";
	public static final String ADVERT_OBJECT_INDEX = "ADVERT_OBJECT_INDEX";
	
	/**
	 * Refers to this activity and is captured by the listeners below, where a bare this would mean
	 * the anonymous listener.
	 */
	Context context = BaseContactActivity.this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reality_contact_dialog);

        Intent intent = getIntent();

        AdvertDetailObject detailObject= null;

        // The index extra wins when both forms are present. The -1 default reaches getDetailObject
        // only if the extra exists but is not an int.
        if (intent.hasExtra(ADVERT_OBJECT_INDEX)) {
			int pos = intent.getIntExtra(ADVERT_OBJECT_INDEX, -1);
			detailObject = getDetailObject(pos);
		}
		else if (intent.hasExtra(ADVERT_ID) && intent.hasExtra(ADVERT_TYPE)) {
			String id = intent.getStringExtra(ADVERT_ID);
			String type = intent.getStringExtra(ADVERT_TYPE);
			detailObject = getDetailObject(id, type);
		}

		// If neither lookup finds an advert, the layout stays unfilled and neither button gets a
		// click listener.
		if (detailObject != null)
		{
			final ClientEnum clientEnum = detailObject.getClientEnum();
						
			ImageView img;
			// Each contact row is shown only when the advert offers that channel, so empty
			// channels take no space.
			findViewById(R.id.contactDlg_tel).setVisibility(Tools.booleanToVisibility(detailObject.isPhone()));
			findViewById(R.id.contactDlg_email).setVisibility(Tools.booleanToVisibility(detailObject.isEmail()));
			findViewById(R.id.contactDlg_icq).setVisibility(Tools.booleanToVisibility(detailObject.isIcq()));
			findViewById(R.id.contactDlg_skype).setVisibility(Tools.booleanToVisibility(detailObject.isSkype()));

			((TextView) findViewById(R.id.contact_name)).setText(detailObject.getSafeBrokerName());
			img = (ImageView) findViewById(R.id.contact_photo);
	        // The loader shares DataService.memoryBitmapCache, so a broker photo already decoded
	        // elsewhere can be reused.
	        ImageLoader imgLoader = new ImageLoader(context, DataService.memoryBitmapCache, 1);
	        imgLoader.displayImage(detailObject.getBrokerImage(), img, 0);

			((TextView) findViewById(R.id.contact_tel)).setText(StringTools.safeFormat(detailObject.getSafePhone()));
			((TextView) findViewById(R.id.contact_email)).setText(StringTools.safeFormat(detailObject.getSafeEmail()));
			((TextView) findViewById(R.id.contact_icq)).setText(StringTools.safeFormat(detailObject.getSafeIcq()));
			((TextView) findViewById(R.id.contact_skype)).setText(StringTools.safeFormat(detailObject.getSafeSkype()));

			img = (ImageView)findViewById(R.id.contact_divider);
			// The divider shows for every client except _BEZREALITKY, the reverse of the checkbox
			// rule below.
			img.setVisibility(clientEnum != ClientEnum._BEZREALITKY ? View.VISIBLE : View.GONE);

			final EditText edtMyEmail = (EditText) findViewById(R.id.contact_myemail); 
			// The sender email starts as the device's own address. The phone is read from the
			// MY_PHONE preference that Accept writes, so the last entered phone returns next time.
			edtMyEmail.setText(PhoneTools.findOwnGMailAddress(context));

			final EditText edtMessage = (EditText) findViewById(R.id.contact_message); 
			// The default message is the realityMessage1 string resource with the advert URL
			// filled into it.
			edtMessage.setText(context.getString(R.string.realityMessage1, detailObject.getUrl()));

			final EditText edtMyPhone = (EditText) findViewById(R.id.contact_ownPhone); 
			edtMyPhone.setText(Preferences.readPreferenceString(context, MY_PHONE));

			final Button btnAccept = (Button) findViewById(R.id.contact_btnOk);

			CheckBox bzrCheckbox = (CheckBox)findViewById(R.id.bzr_checkbox);
			bzrCheckbox.setText(Html.fromHtml("Souhlasím se <a href=\"http://www.bezrealitky.cz/informace/smluvni-podminky/\">smluvními podmínkami</a>  a prohlašuji, že neposílám nevyžádané obchodní sdělení, reklamu nebo nabídku v rozporu se zájmy serveru bezrealitky.cz."));
			// Without LinkMovementMethod, the link inside the HTML consent text would render but
			// not respond to taps.
			bzrCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
			// The box is unchecked before its listener is attached, so no change callback fires
			// here.
			bzrCheckbox.setChecked(false);
			bzrCheckbox.setVisibility(clientEnum == ClientEnum._BEZREALITKY ? View.VISIBLE : View.GONE);
			bzrCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					btnAccept.setEnabled(b);
				}
			});		

			// For _BEZREALITKY, Accept starts disabled and follows the checkbox, enabling on check
			// and disabling on uncheck. Other clients get an enabled button and a hidden checkbox.
			btnAccept.setEnabled(clientEnum != ClientEnum._BEZREALITKY);
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String myPhone = edtMyPhone.getText().toString();
					// The phone is saved before the result is built, so the prefill at creation
					// reflects it even if the caller ignores the result.
					Preferences.writePreference(context, MY_PHONE, myPhone);

					Intent intent = new Intent();
					intent.putExtra(EMAIL_ADDRESS_FROM, edtMyEmail.getText().toString());
					intent.putExtra(EMAIL_MESSAGE, edtMessage.getText().toString());
					intent.putExtra(MY_PHONE, myPhone);

					// The caller reads these extras in onActivityResult under the request code it
					// used to start this activity.
					setResult(RESULT_OK, intent);
					finish();					
				}
			});

			findViewById(R.id.contact_btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED, null);
					finish();					
				}
			});
		}
	}
	
	/**
	 * Subclasses resolve the advert from their own data source; a null return leaves the form
	 * empty.
	 */
	protected abstract AdvertDetailObject getDetailObject(int i);
	protected abstract AdvertDetailObject getDetailObject(String id, String type);
}
