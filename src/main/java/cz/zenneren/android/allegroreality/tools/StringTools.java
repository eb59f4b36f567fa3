package cz.zenneren.android.allegroreality.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.text.NumberFormat;
import java.util.Locale;

public class StringTools {
	
	/**
	 * Appends second string to the first using a delimiter.
	 *
	 * @params first is a first string where will be second string appended
	 * */
	public static String appendString(String first, String second, String delimiter){
		String ret = "";
		
		// A null or empty second returns first unchanged, so the result can be null when first is
		// null.
		if(second == null || second.equalsIgnoreCase("")){
			return first;
		}
		// else
		
		if(first == null || first.equals("")){
			// A null or empty first yields second alone, with no leading delimiter.
			ret = second;
		}else{
			ret = first + delimiter + second;
		}
		
		return ret;
	}

	/**
	 * Appends second string to the first using a delimiter while it returns formatted string with
	 * applied styles, for cuisines, categories, etc
	 * */
	public static Spanned appendString(String first, Spanned  second, String delimiter){
		SpannableStringBuilder builder = null;
		
		// Both arguments must be non-null here, unlike the String overload.
		if(second.toString().equalsIgnoreCase("")){
			return new SpannableStringBuilder(first);
		}
		// else
		
		if(first.equals("")){
			// Building from second keeps its spans, and first is added before them as plain text.
			builder = new SpannableStringBuilder(second);
		}else{
			builder = new SpannableStringBuilder(first);
			builder.append(delimiter);
			builder.append(second);
		}
		
		return builder;
	}
	
	public static String safeFormat(String originalString, String nullFormat) {
		return (originalString == null) ? nullFormat : originalString;
	}
	
	public static String safeFormat(String originalString) {
		return (originalString == null) ? "" : originalString;
	}
	
	/**
	 * Returns price without decimals and with appended currency symbol. For example it can return
	 * "300 Kč", "3 000 Kč".
	 * */
	public static String localeCurrencyFormattedWithoutDecimals(double price) {
		String ret = "";

		NumberFormat numberFormatter = NumberFormat.getIntegerInstance();
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		// ensure const number of fraction digits
		formatter.setMinimumFractionDigits(0);
		// With both limits at zero the amount is rounded to whole units, e.g. 1234.6 becomes 1235
		// before grouping and the currency symbol are applied.
		formatter.setMaximumFractionDigits(0);
		
		ret = formatter.format(price);
		
		return ret;
	}

	/**
	 * Returns price formatted without decimals and with appended currency code. E.g. "300 Kč",
	 * "3 000 Kč".
	 * */
	public static String currencyFormattedWithoutDecimals(double price, String currencyCode) {
		NumberFormat numberFormatter = NumberFormat.getIntegerInstance();
		// Whole-number output, with grouping from the default locale; the code always follows
		// after a single space, whatever the locale.
		String ret = numberFormatter.format(price) + " " + currencyCode;
		
		return ret;
	}
	
	public static String asLowerCaseFirstChar(String string) {
		// Null and empty strings are returned as they are, and only the first char changes.
		return (string == null || string.length() == 0) ? string : Character.toLowerCase(string.charAt(0)) + ((string.length() > 1) ? string.substring(1) : "");
	}
	
	public static String asUpperCaseFirstChar(String string) {
		return (string == null || string.length() == 0) ? string : Character.toUpperCase(string.charAt(0)) + ((string.length() > 1) ? string.substring(1) : "");
	}
}
