/*
 * Static helpers that build and show a dialog in one call: standard AlertDialog confirmations and
 * error messages, and the app's single-choice and multiple-choice dialogs filled from string-array
 * resources or a KeysList. Each helper shows its dialog at once and reports the user's choice only
 * through the listener passed in.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.tools.StringTools;

public class Dialogs {

	/**
	 * Vytvori dialog (standardni) s tlacitky potvrdit/zrusit, ktere provede neco pri potvrzeni
	 * @param context - rodicovsky kontext
	 * @param caption - zahlavi dialogu
	 * @param description - text vypisovane na dialogu
	 * @param positiveCaption - text pro pozitivni tlacitko (yes, accept, etc...)
	 * @param negativeCaption - text pro negativni tlacitko (no, cancel,...)
	 * @param listener - callback s vykonanim akce
	 */
	public static void showConfirmDialog( Context context, String caption, String description, String positiveCaption, String negativeCaption, final DialogInterface.OnClickListener listener ) {
		// Both buttons forward to the same listener, and its which argument, BUTTON_POSITIVE or
		// BUTTON_NEGATIVE, tells them apart. With a null listener the buttons just close the
		// dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
		alertDialog.setTitle(caption);
		alertDialog.setMessage(description);
		alertDialog.setPositiveButton(positiveCaption, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dlgInterface, int which) {
				if (listener!=null) listener.onClick(dlgInterface, which);
			}
		});
		alertDialog.setNegativeButton(negativeCaption, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dlgInterface, int which) {
				if (listener!=null) listener.onClick(dlgInterface, which);
			}
		});
		alertDialog.create().show();
	}

	/**
	 * When exceptionMessage is non-empty, it is joined to the description by
	 * StringTools.appendString with ": " as the separator; otherwise the description is shown
	 * alone.
	 */
	public static void showException( Context context, String caption, String description, String exceptionMessage ) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
		alertDialog.setTitle(caption);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		String message = description;
		if (exceptionMessage!=null && !exceptionMessage.equals("")) message = StringTools.appendString(message, exceptionMessage, ": ");
		alertDialog.setMessage(message);
		alertDialog.setNeutralButton("Ok", null);
		// BadTokenException is caught and ignored, so a context whose window is no longer valid
		// shows nothing instead of crashing.
		try {
			alertDialog.create().show();
		} catch (WindowManager.BadTokenException e) {}
	}

	public static void showException( Context context, Exception exeption ) {
		// Uses the exception's message as the description and passes an empty detail, so no
		// separator is added.
		showException( context, "Chyba", exeption.getMessage(), "" );
	}

	/**
	 * itemSelected is the index of the row shown as selected.
	 */
	public static void singleChoiceDialog(Context context, int captionResourceId, int itemsResourceId, int itemSelected, SingleChoiceDialog.OnSingleChoiceDialogListener listener) {
		SingleChoiceDialog dialog = new SingleChoiceDialog( context, captionResourceId, R.drawable.dialogicon );
		dialog.setItemIndex(itemSelected);
		dialog.setSingleChoiceItems(itemsResourceId);
		dialog.setOnSingleChoiceDialogListener(listener);
		dialog.show();
	}
	
	public static void singleChoiceDialog(Context context, int captionResourceId, KeysList options, SingleChoiceDialog.OnSingleChoiceDialogListener listener) {
		SingleChoiceDialog dialog = new SingleChoiceDialog( context, captionResourceId, R.drawable.dialogicon );
		// The first checked key becomes the preselected row. The captions come from the same
		// KeysList, so the indexes line up.
		dialog.setItemIndex(options.findFirstChecked());
		dialog.setSingleChoiceItems(options.getCaptionArray());
		dialog.setOnSingleChoiceDialogListener(listener);
		dialog.show();
	}
	
	/**
	 * Like the resource variant, but it sets no preselected index and turns on setOnlyText.
	 */
	public static void simpleChoiceOnlyTextDialog(Context context, int captionResourceId, int itemsResourceId, SingleChoiceDialog.OnSingleChoiceDialogListener listener) {
		SingleChoiceDialog dialog = new SingleChoiceDialog( context, captionResourceId, R.drawable.dialogicon );
		dialog.setSingleChoiceItems(itemsResourceId);
		dialog.setOnSingleChoiceDialogListener(listener);
		dialog.setOnlyText(true);
		dialog.show();
	}
	
	/**
	 * Reuses the text-only list under the About caption.
	 */
	public static void aboutDialog(Context context, int itemsResourceId, SingleChoiceDialog.OnSingleChoiceDialogListener listener) {
		simpleChoiceOnlyTextDialog(context, R.string.about, itemsResourceId, listener);
	}
	
	public static void multipleChoiceDialog(Context context, int captionResourceId, KeysList options, boolean mustCheckAllRequired, int checkAllItemId, MultipleChoiceDialog.OnMultipleChoiceDialogListener listener) {
		// mustCheckAllRequired and checkAllItemId are passed straight to MultipleChoiceDialog, and
		// setFirstItemChecksOthers is always turned on here.
		MultipleChoiceDialog dialog = new MultipleChoiceDialog(context, captionResourceId, R.drawable.dialogicon, mustCheckAllRequired, checkAllItemId);
        dialog.setMultipleChoiceItems(options.getCaptionArray());
        dialog.setCheckedIds(options.getCheckedItems());
        dialog.setFirstItemChecksOthers(true);
        dialog.setOnMultipleChoiceDialogListener(listener);
        dialog.show();
	}
	
}
