/*
 * Looks up the device's Google-type accounts and returns the name of the first one listed, or an
 * empty string when there are none.
 */
package cz.zenneren.android.allegroreality.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class PhoneTools {
	public static String findOwnGMailAddress(final Context context){
		final AccountManager mgr = AccountManager.get(context);
	    final Account[] accts = mgr.getAccountsByType("com.google");

	    if (accts.length > 0){
	    	return accts[0].name;
	    }
	    
	    return "";
	}
}
