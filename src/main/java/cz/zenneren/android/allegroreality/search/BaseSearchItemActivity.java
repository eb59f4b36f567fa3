/*
 * An Android screen where the user sets real-estate search filters: trade type, price range,
 * disposition, estate type, ownership, floor space, advertiser type, sort order and the source of
 * the search location. The filter values live in preferences, not in the views. onCreate reads
 * each stored value to fill its summary text view. Each row's click listener re-reads the value,
 * opens a dialog, and on an accepted answer writes the value back and refreshes the summary.
 * getSearchRequest later rebuilds an ampersand-separated query from the same preferences and key
 * lists, and reduceKeys runs before any selection is read.
 */
package cz.zenneren.android.allegroreality.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.maps.model.LatLng;

import cz.zenneren.android.allegroreality.AllegroRealityApp;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.dialogs.BaseDialog;
import cz.zenneren.android.allegroreality.dialogs.Dialogs;
import cz.zenneren.android.allegroreality.dialogs.MultipleChoiceDialog;
import cz.zenneren.android.allegroreality.dialogs.MultipleChoiceDialog.OnMultipleChoiceDialogListener;
import cz.zenneren.android.allegroreality.dialogs.PriceRangeDialog;
import cz.zenneren.android.allegroreality.dialogs.PriceRangeDialog.OnPriceRangeDialogClickListener;
import cz.zenneren.android.allegroreality.dialogs.SearchSortDialog;
import cz.zenneren.android.allegroreality.dialogs.SingleChoiceDialog.OnSingleChoiceDialogListener;
import cz.zenneren.android.allegroreality.dialogs.SortDialog.OnSortEnumSelectListener;
import cz.zenneren.android.allegroreality.dialogs.SpaceDialog;
import cz.zenneren.android.allegroreality.dialogs.SpaceDialog.OnSpaceDialogClickListener;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.Preferences;
import cz.zenneren.android.allegroreality.tools.StringTools;
import cz.zenneren.android.allegroreality.tools.Tools;
import cz.zenneren.android.allegroreality.views.TouchableAutoCompleteTextView;
import cz.zenneren.android.allegroreality.views.TouchableAutoCompleteTextView.OnTouchUpListener;

import java.text.NumberFormat;

import org.jetbrains.annotations.Nullable;

/**
 * Each key list field is built during construction from the app-wide keys service through
 * cloneSelf, which receives the matching SEARCH_* key from its getter; the selections are then
 * loaded in onCreate.
 */
public class BaseSearchItemActivity extends Activity {
	
	/**
	 * Only a prefix: the real key is this plus startActRequestEnum.toString(), so each launch mode
	 * remembers its own location source.
	 */
	private static String SEARCH_SOURCE_LOCATION = "SEARCH_SOURCE_LOCATION";
	
	//advertisement filter
	private static String SEARCH_TRADE_TYPE = "SEARCH_TRADE_TYPE";
	private static String SEARCH_DISPOSITION = "SEARCH_DISPOSITION";
	private static String SEARCH_ESTATE_TYPE = "SEARCH_ESTATE_TYPE";
	private static String SEARCH_OWNERSHIP = "SEARCH_OWNERSHIP";
	private static String SEARCH_PRICE_FROM = "SEARCH_PRICE_FROM";
	private static String SEARCH_PRICE_TO = "SEARCH_PRICE_TO";
	private static String SEARCH_SPACE_FROM = "SEARCH_SPACE_FROM";
	private static String SEARCH_SPACE_TO = "SEARCH_SPACE_TO";
	private static String SEARCH_ADVERTISER_TYPE = "SEARCH_ADVERTISER_TYPE";

	private static String SEARCH_SORT = "SEARCH_SORT";

	/**
	 * The TO maxima mean "no upper bound": a stored value at or above them is shown with a
	 * trailing "+" and left out of getSearchRequest.
	 */
	private static int MAX_PRICE_TO = 10000000;
	/**
	 * MAX_PRICE_FROM, MAX_SPACE_FROM and MULTIPLICATOR are used only as arguments to the range
	 * dialogs.
	 */
	private static int MAX_PRICE_FROM = 9000000;
	private static int MAX_SPACE_TO = 200;
	private static int MAX_SPACE_FROM = 190;
	private static int MULTIPLICATOR = 100000;
	
	/**
	 * Alias of the activity so the anonymous listeners below can pass it as a Context without
	 * writing an outer-class reference.
	 */
	final private Context context = this;

	private KeysList dispositionKeysList = AllegroRealityApp.getKeysService()
			.getDispositionKeys().getKeysList().cloneSelf(getSEARCH_DISPOSITION());

	private KeysList estateTypeKeysList = AllegroRealityApp
			.getKeysService().getEstateTypeKeys().getKeysList().cloneSelf(getSEARCH_ESTATE_TYPE());

	private KeysList ownershipKeysList = AllegroRealityApp
			.getKeysService().getOwnershipKeys().getKeysList().cloneSelf(getSEARCH_OWNERSHIP());
	
	private KeysList tradeTypeKeysList = AllegroRealityApp
			.getKeysService().getTradeTypeKeys().getKeysList().cloneSelf(getSEARCH_TRADE_TYPE());

	private KeysList clientTypeKeysList = AllegroRealityApp
			.getKeysService().getClientTypeKeys().getKeysList().cloneSelf(getSEARCH_ADVERTISER_TYPE());

	// selections

	private TouchableAutoCompleteTextView textView = null;
	/**
	 * Taken from the launching intent; it selects the preference key for the location source and
	 * which option array the source dialog shows.
	 */
	private StartActRequestEnum startActRequestEnum = null;
	/**
	 * Drives how the address field behaves: editable with a dropdown in _ADDRESS mode, disabled
	 * with a hint in the other modes.
	 */
	private SourceLocationEnum sourceLocationEnum = null;
	private ImageView searchAddressBtn = null;
	private boolean mapPositionChangedByUser = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_item_act);
		
		Intent intent = getIntent();
		// Every later use calls startActRequestEnum.toString() or compares it, so the launching
		// intent is expected to carry this extra.
		startActRequestEnum = StartActRequestEnum.getEnum(intent.getStringExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM));
		mapPositionChangedByUser = intent.getBooleanExtra("MAP_POSITION_CHANGED_BY_USER", false);

		// Called before any selection is read or shown, so an override can narrow the key lists
		// first; in this class it does nothing.
		reduceKeys();

		// Trade type is single choice (its dialog calls updateSingleSelection) and uses the int
		// overload; the four multi-choice lists use the boolean overload.
		tradeTypeKeysList.readPreferencesSelected(context, 0);
		
		getDispositionKeysList().readPreferencesSelected(context, true);
		getEstateTypeKeysList().readPreferencesSelected(context, true);
		ownershipKeysList.readPreferencesSelected(context, true);
		getClientTypeKeysList().readPreferencesSelected(context, true);
		
		// When the caller reports that the user moved the map, the source is forced to _MAP and
		// stored, so the next opening also starts in map mode.
		if(mapPositionChangedByUser) {
			sourceLocationEnum = SourceLocationEnum._MAP;
			sourceLocationEnum.writeToPreferences(context, SEARCH_SOURCE_LOCATION + startActRequestEnum.toString());
		}
		else
		{
			sourceLocationEnum = SourceLocationEnum.readFromPreferences(context, SEARCH_SOURCE_LOCATION + startActRequestEnum.toString());
		}
		
		// The defaults 0 and the TO maximum make an unset range show the full span, for example
		// "0<currency> ~ 10,000,000+ <currency>" with locale-dependent grouping.
		int priceFrom = Preferences.readPreferenceInt(context, getSEARCH_PRICE_FROM(), 0);		
		int priceTo = Preferences.readPreferenceInt(context, getSEARCH_PRICE_TO(), getMAX_PRICE_TO());
		int spaceFrom = Preferences.readPreferenceInt(context, getSEARCH_SPACE_FROM(), 0);		
		int spaceTo = Preferences.readPreferenceInt(context, getSEARCH_SPACE_TO(), getMAX_SPACE_TO());
		SortEnum sortEnum = readSortEnum();
		
		updateEdtAdvertType(tradeTypeKeysList.getSelectedNames());
		updateEdtPriceRange(getPriceRangeFormatted(priceFrom, priceTo));
		updateEdtDisposition(getDispositionKeysList().getSelectedNames());
		updateEdtPropertyType(getEstateTypeKeysList().getSelectedNames());
		updateEdtOwnership(ownershipKeysList.getSelectedNames());
		updateEdtSpace(getSurfaceRangeFormatted(spaceFrom, spaceTo));
		updateEdtInzerentTypes(getClientTypeKeysList().getSelectedNames());
		updateEdtSort(getText(sortEnum.getCaptionId()));
		
		// TextView
		textView = (TouchableAutoCompleteTextView) findViewById(R.id.search_edtAddress);
		
		// Previously stored autocomplete entries; the first one, if any, is pre-filled as the
		// address.
		final String[] result = DataService.loadSearchAutoComplete(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.simple_spinner_item, result);
		textView.setAdapter(adapter);
		
		searchAddressBtn = (ImageView) findViewById(R.id.search_edtButton);
		// One button with two roles: on an empty field it opens the suggestion list, otherwise it
		// clears the text.
		searchAddressBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (textView.getText().toString().equals(""))
				{
	            	textView.showDropDown();
	            }
				else {
					textView.setText("");
				}
				
			}
		});
		
		if (result.length > 0)
		{
			// This setText runs before the TextWatcher below is attached, so it does not change
			// the button icon.
			textView.setText(result[0]);
		}
		
		textView.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the button icon in step with its click behaviour: a dropdown arrow when
				// the field is empty, a delete icon when it has text.
				if (s.toString().equals(""))
				{
					searchAddressBtn.setImageResource(R.drawable.btn_dropdown);
				}
				else
				{
					searchAddressBtn.setImageResource(R.drawable.ic_input_delete);
				}
			}
			
		});
		
		textView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// A plain click opens suggestions only in _ADDRESS mode; the other modes do
				// nothing here.
				switch (sourceLocationEnum) {
				case _ADDRESS:
					textView.showDropDown();
		        	break;

				default:
					break;
				}
			}
		});
		
		textView.setOnTouchUpListener(new OnTouchUpListener()
		{
			@Override
			public void onTouchUp(View v) {
				// In the map, current-coordinates and GPS modes a touch-up opens the
				// location-source dialog so the user can switch modes; in address mode it shows
				// the suggestions.
				switch (sourceLocationEnum) {
				case _MAP:
					showSourceLocationDialog(startActRequestEnum);
					break;

				case _CURRENT_COORDINATES:
					showSourceLocationDialog(startActRequestEnum);
					break;

				case _GPS:
					showSourceLocationDialog(startActRequestEnum);
					break;

				case _ADDRESS:
					textView.showDropDown();
					break;

				default:
					break;
				}
			}
		});
				
		textView.setOnEditorActionListener(new OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    boolean handled = false;
			    // Only the Done action hides the keyboard and is consumed; any other action
			    // returns false so the default handling still runs.
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			        Tools.hideSoftKeyboard(context, textView);
					handled = true;
			    }
			    return handled;
			}
		});
				
		// For the three non-address modes this clears the text just pre-filled above and disables
		// the field.
		updateAddressEdit(sourceLocationEnum);
		
		//Set autocomplete first entry
		if(sourceLocationEnum == SourceLocationEnum._ADDRESS && result.length > 0)
		{
			textView.setText(result[0]);
		}

		findViewById(R.id.search_layoutAdvertType).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The selection is re-read from preferences before each dialog, so the
						// dialog starts from the stored state and not from an earlier dismissed
						// one.
						tradeTypeKeysList.readPreferencesSelected(context, 0);
						
						Dialogs.singleChoiceDialog(context, R.string.search_advertType,
								tradeTypeKeysList, 
								new OnSingleChoiceDialogListener() {
									
									@Override
									public void onSingleChoiceDialog(
											Dialog dialog, int result, int checkedIndex) {
									   	// A negative index means nothing was picked, so the stored
									   	// trade type is left unchanged.
									   	if(checkedIndex >= 0)
									   	{
											tradeTypeKeysList.updateSingleSelection(checkedIndex);
									   		tradeTypeKeysList.writePreferencesSelected(context);
									   		updateEdtAdvertType(tradeTypeKeysList.getSelectedNames());
									   	}										
									}
								});
					}
		});
		
		findViewById(R.id.search_layoutPriceRange).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Unlike onCreate, this read passes no default for priceFrom; only priceTo
						// falls back to MAX_PRICE_TO.
						int priceFrom= Preferences.readPreferenceInt(context, getSEARCH_PRICE_FROM());
						int priceTo = Preferences.readPreferenceInt(context, getSEARCH_PRICE_TO(), getMAX_PRICE_TO());
						
						PriceRangeDialog.showDialog(context, priceFrom, priceTo, getMAX_PRICE_FROM(), getMAX_PRICE_TO(), getMULTIPLICATOR(),
								new OnPriceRangeDialogClickListener() {
									
									@Override
									public void onClick(BaseDialog dialog, int clickedButton,
											int priceFrom, int priceTo) {
										// Only the positive button stores the range and refreshes
										// the summary; any other button discards the dialog
										// values.
										if(clickedButton == DialogInterface.BUTTON_POSITIVE){
											LocationTools.writePreference(context, getSEARCH_PRICE_FROM(), priceFrom);
											LocationTools.writePreference(context, getSEARCH_PRICE_TO(), priceTo);
											
											updateEdtPriceRange(getPriceRangeFormatted(priceFrom, priceTo));
										}
										
									}
								});
					}
        });
        
		findViewById(R.id.search_layoutDisposition).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						getDispositionKeysList().readPreferencesSelected(context, true);
						
						Dialogs.multipleChoiceDialog(context, R.string.search_disposition,
								getDispositionKeysList(),
								 true,
								 R.string.all_dispositions,
									new OnMultipleChoiceDialogListener() {
										
										@Override
										public void onMultipleChoiceDialog(
												MultipleChoiceDialog dialog, int result, int[] checkedIds) {
										   	// On confirmation the checked ids replace the
										   	// selection, are written back and the summary is
										   	// rebuilt; this step order repeats for estate type,
										   	// ownership and advertiser type.
										   	if(result == DialogInterface.BUTTON_POSITIVE){
										   		getDispositionKeysList().updateChecked(checkedIds);
										   		getDispositionKeysList().writePreferencesSelected(context);
										   		updateEdtDisposition(getDispositionKeysList().getSelectedNames());
										   	}										
										}
									});
					}
        });
        
		findViewById(R.id.search_layoutSpace).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						int spaceFrom= Preferences.readPreferenceInt(context, getSEARCH_SPACE_FROM());
						int spaceTo = Preferences.readPreferenceInt(context, getSEARCH_SPACE_TO(), getMAX_SPACE_TO());						
						
						SpaceDialog.showDialog(context, spaceFrom, spaceTo, getMAX_SPACE_FROM(), getMAX_SPACE_TO(),
								new OnSpaceDialogClickListener() {
									
									@Override
									public void onClick(SpaceDialog dialog, int clickedButton,
											int from, int to) {
										if(clickedButton == DialogInterface.BUTTON_POSITIVE){
											// Space uses the same confirm-then-persist rule as
											// price, with values in square metres.
											LocationTools.writePreference(context, getSEARCH_SPACE_FROM(), from);
											LocationTools.writePreference(context, getSEARCH_SPACE_TO(), to);
											
											updateEdtSpace(getSurfaceRangeFormatted(from, to));
										}
										
									}
								});
					}
        });
        
		findViewById(R.id.search_layoutPropertyType).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						getEstateTypeKeysList().readPreferencesSelected(context, true);
						
						Dialogs.multipleChoiceDialog(context, R.string.search_propertyType,
								getEstateTypeKeysList(),
								 true,
								 R.string.all,
									new OnMultipleChoiceDialogListener() {
										
										@Override
										public void onMultipleChoiceDialog(
												MultipleChoiceDialog dialog, int result, int[] checkedIds) {
										   	if(result == DialogInterface.BUTTON_POSITIVE){
										   		getEstateTypeKeysList().updateChecked(checkedIds);
										   		getEstateTypeKeysList().writePreferencesSelected(context);
										   		updateEdtPropertyType(getEstateTypeKeysList().getSelectedNames());
										   	}										
										}
									});
					}
        });
        
		findViewById(R.id.search_layoutOwnership).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						ownershipKeysList.readPreferencesSelected(context, true);
						
						Dialogs.multipleChoiceDialog(context, R.string.search_ownership,
								ownershipKeysList,
								 true,
								 R.string.all,
									new OnMultipleChoiceDialogListener() {
										
										@Override
										public void onMultipleChoiceDialog(
												MultipleChoiceDialog dialog, int result, int[] checkedIds) {
										   	if(result == DialogInterface.BUTTON_POSITIVE){
										   		ownershipKeysList.updateChecked(checkedIds);
										   		ownershipKeysList.writePreferencesSelected(context);
										   		updateEdtOwnership(ownershipKeysList.getSelectedNames());
										   	}										
										}
									});
					}
        });
		
		findViewById(R.id.search_layoutInzerentType).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						getClientTypeKeysList().readPreferencesSelected(context, true);
						
						Dialogs.multipleChoiceDialog(context, R.string.search_inzerentType,
								getClientTypeKeysList(),
								 true,
								 R.string.all,
									new OnMultipleChoiceDialogListener() {
										
										@Override
										public void onMultipleChoiceDialog(
												MultipleChoiceDialog dialog, int result, int[] checkedIds) {
										   	if(result == DialogInterface.BUTTON_POSITIVE){
										   		getClientTypeKeysList().updateChecked(checkedIds);
										   		getClientTypeKeysList().writePreferencesSelected(context);
										   		updateEdtInzerentTypes(getClientTypeKeysList().getSelectedNames());
										   	}										
										}
									});
					}
        });
        
		findViewById(R.id.search_layoutSort).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Reads the current sort order so the dialog opens with it preselected.
						final SortEnum sortEnum= readSortEnum();
						
						SearchSortDialog.showDialog(context, 
							DataService.sortEnums, sortEnum, new OnSortEnumSelectListener() {							
								@Override
								public void onSelect(DialogInterface dialog, @Nullable SortEnum sortEnum, @Nullable LatLng myPosition, @Nullable String provider, @Nullable String address) {
									// A null sort choice is ignored; the position, provider and
									// address arguments are not used on this screen.
									if(sortEnum != null) {
										writeSortEnum(sortEnum);
										updateEdtSort(getText(sortEnum.getCaptionId()));
									}
								}
							});
					}
                });
		                
		Button addressButton = (Button) findViewById(R.id.search_btnAddress);        
		addressButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSourceLocationDialog(startActRequestEnum);
			}
		});
	}
	
	/**
	 * Looks up the stored sort name under getLIST_SORT_BY(); if nothing is stored, the name of
	 * _AGE_DESC is used as the default.
	 */
	private SortEnum readSortEnum() {
		return SortEnum.getEnum(Preferences.readPreferenceString(context, getLIST_SORT_BY(),
				SortEnum.getName(SortEnum._AGE_DESC)));
	}
	
	private void writeSortEnum(SortEnum sortEnum) {
		Preferences.writePreference(context, getLIST_SORT_BY(), SortEnum.getName(sortEnum));
	}
	
	/**
	 * A launch from the map gets its own option array, and isFromMap is passed to getEnum so the
	 * clicked index maps onto the right enum value for that list.
	 */
	private void showSourceLocationDialog(final StartActRequestEnum startActRequestEnum) {
		final int arrayRId;
		final boolean isFromMap;
		if (startActRequestEnum == StartActRequestEnum._FROM_MAP) {
			arrayRId = R.array.source_location_from_map;
			isFromMap = true;			
		}
		else
		{
			arrayRId = R.array.source_location;
			isFromMap = false;
		}
		
		// The keyboard is hidden first so it does not cover the choice dialog.
		Tools.hideSoftKeyboard(context, textView);
		Dialogs.simpleChoiceOnlyTextDialog(context, R.string.search_sourceLocation,
				arrayRId,
				new OnSingleChoiceDialogListener() {
					
					@Override
					public void onSingleChoiceDialog(
							Dialog dialog, int result, int checkedIndex) {
					   	if(checkedIndex >= 0)
					   	{
					   		// The new source is stored under the per-launch-mode key and applied
					   		// to the address field at once.
					   		sourceLocationEnum = SourceLocationEnum.getEnum(checkedIndex, isFromMap);
					   		sourceLocationEnum.writeToPreferences(
					   				context, 
					   				SEARCH_SOURCE_LOCATION + startActRequestEnum.toString());			   		
					   		updateAddressEdit(sourceLocationEnum);
					   	}										
					}
				});
	}

	/**
	 * The map, current-coordinates and GPS modes clear the text, show a mode hint, disable the
	 * field and hide the side button; _ADDRESS keeps any text and enables both.
	 */
	private void updateAddressEdit(SourceLocationEnum sourceLocationEnum) {
		switch (sourceLocationEnum) {
		case _MAP:
			textView.setText("");
			textView.setHint(R.string.search_edtAdresaMapText);
			textView.setEnabled(false);
			searchAddressBtn.setVisibility(View.GONE);
			break;

		case _CURRENT_COORDINATES:
			textView.setText("");
			textView.setHint(R.string.search_edtAdresaCurrentLocationText);
			textView.setEnabled(false);
			searchAddressBtn.setVisibility(View.GONE);
			break;

		case _GPS:
			textView.setText("");
			textView.setHint(R.string.search_edtAdresaGPSText);
			textView.setEnabled(false);
			searchAddressBtn.setVisibility(View.GONE);
			break;

		case _ADDRESS:
			textView.setHint(R.string.search_edtAdresaText);
			textView.setEnabled(true);
			searchAddressBtn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}		
	}
	
	/**
	 * Example: priceFrom 500000 and priceTo 10000000 give "500,000<currency> ~ 10,000,000+
	 * <currency>"; priceTo 2000000 gives "2,000,000<currency>" with no space before the currency.
	 */
	private String getPriceRangeFormatted(int priceFrom, int priceTo) {
		String priceToStr = NumberFormat.getInstance().format(priceTo);
		if(priceTo >= getMAX_PRICE_TO()) {
			priceToStr = NumberFormat.getInstance().format(getMAX_PRICE_TO()) + "+ ";
		}
		
		priceToStr += getString(R.string.currency);
		
		return NumberFormat.getInstance().format(priceFrom) + getString(R.string.currency) + " ~ " + priceToStr;
	}
	
	@SuppressWarnings("deprecation")
	private Spanned getSurfaceRangeFormatted(int surfaceFrom, int surfaceTo) {
		String surfaceToStr = NumberFormat.getInstance().format(surfaceTo);
		if(surfaceTo >= getMAX_SPACE_TO()) {
			surfaceToStr = NumberFormat.getInstance().format(getMAX_SPACE_TO()) + "+ ";
		}
		
		return Html.fromHtml(NumberFormat.getInstance().format(surfaceFrom) + "m" + "<sup><small>2</small></sup>" + " ~ " + surfaceToStr + "m" + "<sup><small>2</small></sup>");
	}
	
	/**
	 * Each summary setter looks up its view on every call instead of caching it.
	 */
	private void updateEdtAdvertType(CharSequence s) {
		((TextView) findViewById(R.id.search_edtAdvertType)).setText(s);
	}
	
	private void updateEdtPriceRange(CharSequence s) {
		((TextView) findViewById(R.id.search_edtPriceRange)).setText(s);
	}
	
	private void updateEdtDisposition(CharSequence s) {
		((TextView) findViewById(R.id.search_edtDisposition)).setText(s);
	}
	
	private void updateEdtPropertyType(CharSequence s) {
		((TextView) findViewById(R.id.search_edtPropertyType)).setText(s);
	}
	
	private void updateEdtSpace(CharSequence s) {
		((TextView) findViewById(R.id.search_edtSpace)).setText(s);
	}
	
	private void updateEdtOwnership(CharSequence s) {
		((TextView) findViewById(R.id.search_edtOwnership)).setText(s);
	}
	
	private void updateEdtInzerentTypes(CharSequence s) {
		((TextView) findViewById(R.id.search_edtInzerentType)).setText(s);
	}
	
	private void updateEdtSort(CharSequence s) {
		((TextView) findViewById(R.id.search_edtSort)).setText(s);
	}

	/**
	 * Apart from SEARCH_SOURCE_LOCATION, every preference key and limit in this class is read
	 * through these public getters, so an override changes every use, the field initializers
	 * included.
	 */
	public String getSEARCH_TRADE_TYPE() {
		return SEARCH_TRADE_TYPE;
	}

	public String getSEARCH_DISPOSITION() {
		return SEARCH_DISPOSITION;
	}

	public String getSEARCH_ESTATE_TYPE() {
		return SEARCH_ESTATE_TYPE;
	}

	public String getSEARCH_OWNERSHIP() {
		return SEARCH_OWNERSHIP;
	}

	public String getSEARCH_PRICE_FROM() {
		return SEARCH_PRICE_FROM;
	}

	public String getSEARCH_PRICE_TO() {
		return SEARCH_PRICE_TO;
	}

	public String getSEARCH_SPACE_FROM() {
		return SEARCH_SPACE_FROM;
	}

	public String getSEARCH_SPACE_TO() {
		return SEARCH_SPACE_TO;
	}

	public String getSEARCH_ADVERTISER_TYPE() {
		return SEARCH_ADVERTISER_TYPE;
	}
	
	public int getMAX_PRICE_TO() {
		return MAX_PRICE_TO;
	}
	
	public int getMAX_PRICE_FROM() {
		return MAX_PRICE_FROM;
	}
	
	public int getMAX_SPACE_TO() {
		return MAX_SPACE_TO;
	}
	
	public int getMAX_SPACE_FROM() {
		return MAX_SPACE_FROM;
	}
	
	public int getMULTIPLICATOR() {
		return MULTIPLICATOR;
	}
	
	/**
	 * Supplies the preference key for the sort order, which is SEARCH_SORT.
	 */
	public String getLIST_SORT_BY() {
		return SEARCH_SORT;
	}
	
	/**
	 * In the non-address modes this is normally empty, because updateAddressEdit clears the field.
	 */
	public String getAddressText() {
		return textView.getText().toString();
	}
	
	protected void reduceKeys() {}

	/**
	 * @return the dispositionKeysList
	 */
	public KeysList getDispositionKeysList() {
		return dispositionKeysList;
	}

	/**
	 * @return the clientTypeKeysList
	 */
	public KeysList getClientTypeKeysList() {
		return clientTypeKeysList;
	}

	/**
	 * @return the estateTypeKeysList
	 */
	public KeysList getEstateTypeKeysList() {
		return estateTypeKeysList;
	}
	
	/**
	 * Builds the query from preferences, not from the dialogs. priceFrom and surfaceFrom are
	 * always included. priceTo and surfaceTo are included only when strictly between 0 and their
	 * maximum, so 0 and 10000000 both mean "no limit". Each part is added through
	 * StringTools.appendString with "&" as the separator.
	 */
	public String getSearchRequest() {
		String request = "";
		
		//price
		int priceFrom = Preferences.readPreferenceInt(context, getSEARCH_PRICE_FROM());
		// priceFrom is read without a default here, while onCreate reads it with a default of 0.
		request = StringTools.appendString(request, "priceFrom=" + (Integer.toString(priceFrom)), "&");
		
		int priceTo = Preferences.readPreferenceInt(context, getSEARCH_PRICE_TO());
		if(priceTo < getMAX_PRICE_TO() && priceTo > 0) {
			request = StringTools.appendString(request, "priceTo=" + (Integer.toString(priceTo)), "&");
		}

		//space
		int spaceFrom = Preferences.readPreferenceInt(context, getSEARCH_SPACE_FROM());
		request = StringTools.appendString(request, "surfaceFrom=" + (Integer.toString(spaceFrom)), "&");
		
		int spaceTo = Preferences.readPreferenceInt(context, getSEARCH_SPACE_TO());
		if(spaceTo < getMAX_SPACE_TO() && spaceTo > 0) {
			request = StringTools.appendString(request, "surfaceTo=" + (Integer.toString(spaceTo)), "&");
		}
		
		// The multi-choice lists are encoded as array parameters, while the single-choice trade
		// type uses the simple form.
		request = StringTools.appendString(request, getDispositionKeysList().getRequestArrayString("disposition"), "&");
		request = StringTools.appendString(request, getEstateTypeKeysList().getRequestArrayString("estatetype"), "&");
		request = StringTools.appendString(request, ownershipKeysList.getRequestArrayString("ownership"), "&");
		request = StringTools.appendString(request, tradeTypeKeysList.getRequestSimpleString("tradetype"), "&");
		request = StringTools.appendString(request, getClientTypeKeysList().getRequestArrayString("advertisertype"), "&");
		
		return request;
		
	}

	public SourceLocationEnum getSourceLocationEnum() {
		return sourceLocationEnum;
	}
	
	/**
	 * The sort order is read from preferences on every call, so it reflects the latest confirmed
	 * dialog choice.
	 */
	public SortEnum getSortEnum() {
		return readSortEnum();
	}
}
