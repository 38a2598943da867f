/*
 * Wizard page showing and editing the station information of the source from getLastLocalSource:
 * station ID, name, location, latitude, longitude and elevation. The constructor fills the fields
 * from that source, verify checks the fields in list order and reports the first failure, and
 * getNext writes the parsed field values back to the same source before moving on. A
 * ShareDataPanel already linked as successor is reused rather than replaced, so going back and
 * forward again keeps that page.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Takes the station information of the local source being set up: station ID, name, location,
 * latitude, longitude and elevation. Next leads to the share data panel.
 */
public final class LocalInformationPanel extends SetupWizardPanel
{
   private final JTextField elevationField;
   private final JLabel errorLabel = new JLabel();
   private final JTextField latitudeField;
   private final JTextField locationField;
   private final JTextField longitudeField;
   private final JTextField nameField;
   private final JTextField stationIdField;
   /**
    * Passed to TextValidatorFactory with each field created; verify walks its entries in order and
    * stops at the first invalid one.
    */
   private final List<ValidatedTextComponent> validatedTextComponents = new ArrayList<>();

   public LocalInformationPanel(final List<Source> sources, final WizardPanel predecessor)
   {
      super(sources, predecessor, PanelPositionType.INNER);

      // Without a key each field reports its WIZ_LOCINFO_ERR_* message.
      stationIdField = createTextField(TextValidatorType.STA_CHA_NET_LOC);
      nameField = createTextField(TextValidatorType.STANAME);
      // Name and location get wider fields than the others for their longer free text.
      nameField.setColumns(24);
      locationField = createTextField(TextValidatorType.STALOC);
      locationField.setColumns(24);
      latitudeField = createTextField(TextValidatorType.LAT);
      longitudeField = createTextField(TextValidatorType.LON);
      elevationField = createTextField(TextValidatorType.ELEV);

      final ComponentsPanel componentsPanel = new ComponentsPanel();
      getPanel().add(componentsPanel.getPanel());
      componentsPanel.add(createLabelHtml("WIZ_LOCINFO_TEXT"));
      componentsPanel.addLabeledComponents("STATION_ID", stationIdField);
      componentsPanel.addLabeledComponents("STATION_NAME", nameField);
      componentsPanel.addLabeledComponents("STATION_LOCATION", locationField);
      componentsPanel.addLabeledComponents("LATITUDE", latitudeField);
      componentsPanel.addLabeledComponents("LONGITUDE", longitudeField);
      componentsPanel.addLabeledComponents("ELEVATION", elevationField);
      componentsPanel.add(errorLabel);

      // The label stays hidden until verify finds an invalid field.
      errorLabel.setForeground(new Color(0, 51, 255));
      errorLabel.setVisible(false);

      // Filled from the source being set up; coordinates not yet set stay empty.
      final LocalSource source = getLastLocalSource();
      // Station ID, name and location are copied as they are; the three numbers go through
      // JamaseisDecimalFormatter, elevation as a double and the coordinates as floats.
      stationIdField.setText(source.getStationID());
      nameField.setText(source.getName());
      locationField.setText(source.getLocation());
      if (!Float.isNaN(source.getLatitude()))
         latitudeField.setText(JamaseisDecimalFormatter.formatLatitude(source.getLatitude()));
      if (!Float.isNaN(source.getLongitude()))
         longitudeField.setText(JamaseisDecimalFormatter.formatLongitude(source.getLongitude()));
      if (!Double.isNaN(source.getElevation()))
         elevationField.setText(JamaseisDecimalFormatter.formatElevation(source.getElevation()));
   }

   /**
    * Each field's validator is chosen by the given type, which also decides its error message.
    */
   private ValidatedJTextField createTextField(TextValidatorType type)
   {
      return TextValidatorFactory.createTextField(validatedTextComponents, type);
   }

   @Override
   public JComponent getFocusDefaultComponent()
   {
      // Focus starts on the first field of the form.
      return stationIdField;
   }

   @Override
   public WizardPanel getNext()
   {
      // Every field is written back before the successor is chosen, so a reused successor still
      // sees the entered values.
      final LocalSource currSource = getLastLocalSource();
      currSource.setStationID(stationIdField.getText());
      currSource.setName(nameField.getText());
      currSource.setLocation(locationField.getText());
      // The texts are parsed with UtilFns.parseNumber; latitude and longitude are stored as float,
      // elevation as double.
      currSource.setLatitude(UtilFns.parseNumber(latitudeField.getText()).floatValue());
      currSource.setLongitude(UtilFns.parseNumber(longitudeField.getText()).floatValue());
      currSource.setElevation(UtilFns.parseNumber(elevationField.getText()).doubleValue());

      WizardPanel successor = super.getNext();
      if (successor instanceof ShareDataPanel)
         return successor;

      // Otherwise a new ShareDataPanel with this page as predecessor is created and linked through
      // setNext.
      successor = new ShareDataPanel(getSources(), this);
      setNext(successor);
      return successor;
   }

   /**
    * Shows the message of the first invalid field and puts the focus there.
    *
    * @return True if every field is valid
    */
   @Override
   public boolean verify()
   {
      for (ValidatedTextComponent validatedTextComponent : validatedTextComponents)
      {
         if (!validatedTextComponent.isValidEntry())
         {
            // The first invalid field's validator message is shown and the field takes the focus;
            // later fields are not checked.
            errorLabel.setText(validatedTextComponent.getTextValidator().getErrorMessage());
            errorLabel.setVisible(true);
            validatedTextComponent.requestFocusInWindow();
            return false;
         }
      }

      // Hiding the label on success clears a message left by an earlier failed attempt.
      errorLabel.setVisible(false);
      return true;
   }
}
