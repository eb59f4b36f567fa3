/*
 * A confirm dialog that shows a service center's contact name, service type, photo, phone, email
 * and address from a ServiceCenterListItem, with editable fields for the user's own email and a
 * message. showDialog builds the dialog with the item, attaches the listener and shows it, and
 * doBeforeStart then fills the inflated body. On confirm the listener gets the typed email, the
 * app name and the message. On the negative button it gets empty strings, so listeners tell the
 * two apart by the which argument.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.special.ServiceCenterListItem;
import cz.zenneren.android.allegroreality.tools.PhoneTools;

@Deprecated
public class ServiceCenterContactDialog extends BaseConfirmDialog {
    /**
     * These are kept as fields because doBeforeStart looks them up and the positive handler reads
     * their text later.
     */
    private EditText edtMessage;
    private EditText edtMyEmail;

    private ServiceCenterContactDialog(Context context) {
        super(context);
    }

    public ServiceCenterContactDialog(Context context, int titleResId, int iconResId, ServiceCenterListItem serviceCenterListItem) {
        super(context, titleResId, iconResId);

        this.serviceCenterListItem = serviceCenterListItem;
    }

    /**
     * Null until setOnServiceCenterContactClickListener is called, and both button handlers check
     * it before use.
     */
    private OnServiceCenterContactClickListener serviceCenterContactClickListener = null;
    private ServiceCenterListItem serviceCenterListItem;

    public static void showDialog(Context context,
                                  ServiceCenterListItem serviceCenterListItem,
                                  OnServiceCenterContactClickListener listener)
    {
        // The contact button label serves as the title, and icon id 0 is passed in place of an
        // icon resource.
        ServiceCenterContactDialog dialog = new ServiceCenterContactDialog(context, R.string.btn_Contact, 0,
                serviceCenterListItem);
        dialog.setOnServiceCenterContactClickListener(listener);
        dialog.show();
    }

    @Override
    protected View getBodyView() {
        return View.inflate(getContext(), R.layout.service_center_contact_dialog, null);
    }

    @Override
    protected void doBeforeStart() {
        super.doBeforeStart();

        setTitleTextGravity(Gravity.CENTER_HORIZONTAL);

        // Each lookup below expects the service_center_contact_dialog layout to contain that id.
        // The shown values come straight from the list item.
        TextView txtContactName = (TextView) bodyView.findViewById(R.id.contact_name);
        txtContactName.setText(serviceCenterListItem.getContactName());

        TextView txtContactType = (TextView) bodyView.findViewById(R.id.contact_type);
        txtContactType.setText(serviceCenterListItem.getServiceType());

        ImageView imgContactPhoto = (ImageView) bodyView.findViewById(R.id.contact_photo);
        imgContactPhoto.setImageBitmap(serviceCenterListItem.getContactPicture());

        TextView txtTel = (TextView) bodyView.findViewById(R.id.contact_tel);
        txtTel.setText(serviceCenterListItem.getContactPhone());

        TextView txtMail = (TextView) bodyView.findViewById(R.id.contact_email);
        txtMail.setText(serviceCenterListItem.getContactEmail());

        TextView txtSidlo = (TextView) bodyView.findViewById(R.id.contact_sidlo);
        txtSidlo.setText(serviceCenterListItem.getAddress());

        edtMyEmail = (EditText) bodyView.findViewById(R.id.contact_myemail);
        // Prefills the reply address with the one PhoneTools finds on the device, and the user can
        // still edit it.
        edtMyEmail.setText(PhoneTools.findOwnGMailAddress(getContext()));

        edtMessage = (EditText) bodyView.findViewById(R.id.contact_message);
        // The message starts from a string resource that the user can edit before confirming.
        edtMessage.setText(getContext().getText(R.string.servicesMessage));
    }

    @Override
    protected void doOnPositiveButtonClick() {
        super.doOnPositiveButtonClick();

        if(serviceCenterContactClickListener != null){
            // The app name is read from resources rather than typed, so each request carries it
            // alongside the user's email and message.
            serviceCenterContactClickListener.onClick(this, Dialog.BUTTON_POSITIVE,
                    edtMyEmail.getText().toString(),
                    getContext().getText(R.string.app_name).toString(),
                    edtMessage.getText().toString()
            );
        }
    }

    @Override
    protected void doOnNegativeButtonClick() {
        super.doOnNegativeButtonClick();

        if(serviceCenterContactClickListener != null){
            // Empty strings, not nulls, are passed, so listeners can call string methods on them
            // without null checks.
            serviceCenterContactClickListener.onClick(this, Dialog.BUTTON_NEGATIVE, "", "", "");
        }
    }

    public void setOnServiceCenterContactClickListener(OnServiceCenterContactClickListener serviceCenterContactClickListener) {
        this.serviceCenterContactClickListener = serviceCenterContactClickListener;
    }

    public interface OnServiceCenterContactClickListener {
        void onClick(BaseDialog dialog, int which, String myEmail, String appName, String message);
    }
}
