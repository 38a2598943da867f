/*
 * Builds validated text fields whose validator is chosen by a TextValidatorType or by an integer
 * range. Each field can optionally be registered in a caller's list, and an error message looked
 * up through TextHandler is attached to its validator. isDataValid later walks such a list in
 * order and reports the first field that fails through showInvalidEntryDialog, which shows the
 * message and returns focus to that field. createPasswordField is the exception: it builds a field
 * with no validator.
 */
package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.NumberConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.textvalidator.StaChaNetLocValidator;
import edu.valrotra.epo.jamaseis.textvalidator.TextBasicValidator;
import edu.valrotra.epo.jamaseis.textvalidator.TextHostnameValidator;
import edu.valrotra.epo.jamaseis.textvalidator.TextNumberValidator;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

//==============================================================================
//==============================================================================
public class TextValidatorFactory
	implements NumberConstants
{
	/**
	 * "-2147483648" has 11 characters, the widest int as text, so any int fits the field.
	 */
	private static final int INT_COLUMNS = String.valueOf(Integer.MIN_VALUE).length();
	/**
	 * Looked up once, when the class is loaded.
	 */
	public static final String PASSWORD_ERROR_TEXT = TextHandler.getInstance().get("PASSWORD_ERROR_TEXT");

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJPasswordField createPasswordField()
	{
		return new ValidatedJPasswordField();
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJTextField createTextField(
		List<ValidatedTextComponent> validatedTextComponents,
		int minNumber, int maxNumber, String errorKey)
	{
		TextValidator tv = new TextNumberValidator(minNumber, maxNumber, INT_COLUMNS);
		ValidatedJTextField tf = new ValidatedJTextField(tv);

		// Registration is what lets isDataValid check the field later. A null list leaves the
		// field untracked.
		if (validatedTextComponents != null) {
			validatedTextComponents.add(tf);
		}

		if ( (errorKey != null) && (tv != null) )
		{
			// This overload always translates the key. A null lookup leaves the validator's own
			// message.
			String message = TextHandler.getInstance().get(errorKey, true);

			if (message != null) {
				tv.setErrorMessage(message);
			}
		}

		return tf;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJTextField createTextField(
		List<ValidatedTextComponent> validatedTextComponents, TextValidatorType type)
	{
		// Passes no key, so the message key becomes the type-specific default or the type name,
		// looked up untranslated.
		return createTextField(validatedTextComponents, type, (String)null, false);
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJTextField createTextField(
		List<ValidatedTextComponent> validatedTextComponents, TextValidatorType type,
		String key)
	{
		return createTextField(validatedTextComponents, type, key, false);
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJTextField createTextField(
		List<ValidatedTextComponent> validatedTextComponents, TextValidatorType type,
		String key, boolean translateFlag)
	{
		// Types not handled in the switch yield a null validator, which is passed to the field
		// unchanged.
		TextValidator tv = createTextValidator(type, key, translateFlag);
		ValidatedJTextField tf = new ValidatedJTextField(tv);

		if (validatedTextComponents != null) {
			validatedTextComponents.add(tf);
		}

		return tf;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static ValidatedJTextField createTextField(TextValidatorType type, String key)
	{
		// The field is not added to any list.
		return createTextField((List<ValidatedTextComponent>)null, type, key, false);
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	private static TextValidator createTextValidator(
		TextValidatorType type, String key, boolean translateFlag)
	{
		TextValidator tv = null;

		switch (type)
		{
			case ADDRESS_INFO:
			case ADDRESS_SOCKET:
				// One anonymous validator serves both address types. The last AddressInfo argument
				// is true only for ADDRESS_SOCKET.
				tv = new TextBasicValidator()
					{
						//----------------------------------------------------------
						//
						//----------------------------------------------------------
						@Override
						public boolean isValidEntry(String s)
						{
							// The basic check must pass before any AddressInfo is built. Any
							// exception from the constructor marks the entry invalid.
							if ( !super.isValid(s) ) {
								return false;
							}

							try
							{
								new AddressInfo(s,
									Integer.MIN_VALUE, Integer.MIN_VALUE,
									type == TextValidatorType.ADDRESS_SOCKET);
							}
							catch (Exception e) {
								return false;
							}

							return true;
						}
					};
				break;

			case BASIC:
				tv = new TextBasicValidator();
				break;

			case HOSTNAME_FTP:
			case HOSTNAME_HTTP:
				tv = new TextHostnameValidator(type);
				break;

			case INT:
				// Accepts the full int range, widened to long bounds.
				tv = new TextNumberValidator(
					(long)Integer.MIN_VALUE, (long)Integer.MAX_VALUE, INT_COLUMNS);
				break;

			case ELEV:
				tv = new TextNumberValidator(
					true, true, 9, JamaseisDecimalFormatter.getPrecision(JamaseisDecimalFormatter.TYPE.ELEVATION));

				// Type-specific default keys apply only when the caller passed no key, so a
				// caller's key always wins.
				if (key == null) {
					key = "WIZ_LOCINFO_ERR_ELEV";
				}
				break;

			case FILTER:
				tv = new TextNumberValidator(true, false, 0,
					JamaseisDecimalFormatter.getPrecision(JamaseisDecimalFormatter.TYPE.FILTER));
				break;

			case LAT:
				// Latitude is bounded to -90..90, with precision from the formatter's latitude
				// setting.
				tv = new TextNumberValidator(
					-90.0, 90.0, 7,
					JamaseisDecimalFormatter.getPrecision(JamaseisDecimalFormatter.TYPE.LATITUDE));

				if (key == null) {
					key = "WIZ_LOCINFO_ERR_LAT";
				}
				break;

			case LON:
				// Longitude is bounded to -180..180, with precision from the formatter's longitude
				// setting.
				tv = new TextNumberValidator(
					-180.0, 180.0, 8,
					JamaseisDecimalFormatter.getPrecision(JamaseisDecimalFormatter.TYPE.LONGITUDE));

				if (key == null) {
					key = "WIZ_LOCINFO_ERR_LON";
				}
				break;

			case STA_CHA_NET_LOC:
				// Same validator class as the single-code types below, but with its own station
				// identifier error key. The others fall back to their type name.
				tv = new StaChaNetLocValidator(type);

				if (key == null) {
					key = "WIZ_LOCINFO_ERR_STATIONID";
				}
				break;

			case STATION_CODE:
			case CHANNEL_CODE:
			case CHANNEL_CODES:
			case NETWORK_CODE:
			case LOCATION_CODE:
				tv = new StaChaNetLocValidator(type);
				break;

			case STALOC:
				tv = new TextBasicValidator();

				if (key == null) {
					key = "WIZ_LOCINFO_ERR_STALOC";
				}
				break;

			case STANAME:
				tv = new TextBasicValidator();

				if (key == null) {
					key = "WIZ_LOCINFO_ERR_STANAME";
				}
				break;

			default:
				break;
		}

		if (tv != null)
		{
			if (key == null) {
				// Fallback key is the enum constant's name, for example "BASIC" for the BASIC
				// type.
				key = type.name();
			}

			String message = TextHandler.getInstance().get(key, translateFlag);

			if (message != null) {
				tv.setErrorMessage(message);
			}
		}

		return tv;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static boolean isDataValid(
		List<ValidatedTextComponent> validatedTextComponents, Component parent)
	{
		// An empty list is valid. Checking stops at the first invalid field, so at most one dialog
		// appears and later fields are not examined.
		if ( !validatedTextComponents.isEmpty() )
		{
			for (ValidatedTextComponent validatedTextComponent : validatedTextComponents)
			{
				if ( !validatedTextComponent.isValidEntry() )
				{
					TextValidatorFactory.showInvalidEntryDialog(validatedTextComponent,
						parent, false);
					return false;
				}
			}
		}

		return true;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static boolean isDataValid(
		List<ValidatedTextComponent> validatedTextComponents,
		ComponentsPanel componentsPanel)
	{
		// The panel's underlying component serves as the dialog parent.
		return isDataValid(validatedTextComponents, componentsPanel.getPanel());
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public static boolean showInvalidEntryDialog(
		ValidatedTextComponent validatedTextComponent, Component parent, boolean revert)
	{
		boolean confirmed = false;
		String title = "Invalid entry";

		// Builds the message "Invalid entry: <error message>", then a new line and the entered
		// text in quotes.
		String message = title + ": " +
			validatedTextComponent.getTextValidator().getErrorMessage() + "\n\"" +
			validatedTextComponent.getText() + "\"";

		// With revert set, a yes/no question is asked and true is returned only for YES. This
		// method does not change the text, so the caller restores the value. Otherwise an error
		// box is shown and false is returned.
		if (revert)
		{
			message += "\nRevert to orginal value?";
			confirmed = DialogUtils.
				showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION)
					== JOptionPane.YES_OPTION;
		}
		else
		{
			DialogUtils.
				showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
		}

		// Focus returns to the offending field whichever dialog was shown.
		validatedTextComponent.requestFocusInWindow();

		return confirmed;
	}
}
