/*
 * Collects one channel code per channel for the seismograph in the most recent local source, then
 * splits that source into one source per code entered. The constructor builds a row of validated
 * text fields, each with a button that blanks it, and fills them with defaults through the reset
 * listener. verify checks the validators, rejects duplicate codes and an all-empty set, and stores
 * the non-empty codes in channelCodes. getNext reads only that list, so it reflects the last call
 * to verify.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.common.StaChaNetLocBuilder;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.ChannelOrientation;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Requests the character prefix used for the recording of each channel for
 * each seismograph
 * 
 */
public class ChannelCodesPanel extends SetupWizardPanel implements TextConstants
{
    /**
     * Property(ies)
     */
    private final List<String> channelCodes = new ArrayList<>();

    /**
     * Component(s)
     */
    private final JLabel errorLabel;
    private final JSeparator jSeparator;
    private final JTextField[] textFields;
    /**
     * Each field made by createTextField passes this list to the text validator factory; verify
     * walks it in order and reports the first invalid entry.
     */
    private final List<ValidatedTextComponent> validatedTextComponents = new ArrayList<>();

    /**
     * Constructors
     */
    public ChannelCodesPanel(final List<Source> sources, 
            final WizardPanel predecessor, LocalSource localSource)
    {
        super(sources, predecessor, PanelPositionType.INNER);

        errorLabel = new JLabel();
        jSeparator = new JSeparator();

        final ComponentsPanel componentsPanel = new ComponentsPanel();
        getPanel().add(componentsPanel.getPanel());

        componentsPanel.add(new JLabel("Empty channel codes will be disabled."));

        // Shows no more fields than the device reports and no more than one plus the sources still
        // available; for example, a three-channel device with one source available gives min(3, 2)
        // = 2 fields.
        int numChannels = Math.min(localSource.getSerialProperties()
                .getNumChannels(), getNumSourcesAvailable() + 1);

        textFields = new JTextField[numChannels];

        for (int i = 0; i < numChannels; i++)
        {
            final JTextField textField =
                    createTextField(TextValidatorType.CHANNEL_CODE,
                            Integer.toString(i));

            final JButton button = new JButton("Disable");

            ComponentsPanel.setNumCharacters(textField, 3);

            button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // A cleared field has empty text, which verify skips, so the channel is
                    // dropped from the codes rather than flagged as an error.
                    textField.setText(null);
                }
            });
            componentsPanel.addRow("Channel Code " + i, textField, button);

            textFields[i] = textField;
        }

        final JButton resetButton = new JButton("Reset");
        final ActionListener resetListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each default is "BH" followed by the orientation code for the channel index,
                // which overwrites the last character of the builder on every pass.
                StringBuilder sb = new StringBuilder("BHZ");
                for (int i = 0; i < numChannels; i++)
                {
                    char ch = ChannelOrientation.getChannelOrientationCode(i);
                    sb.setCharAt(2, ch);
                    textFields[i].setText(sb.toString());
                }
                // Resetting also hides any error shown before.
                setError(null, null);
            }
        };
        // Called once directly so the fields start with the defaults; the listener never reads the
        // null event.
        resetListener.actionPerformed(null);
        resetButton.addActionListener(resetListener);
        componentsPanel.add(resetButton);

        componentsPanel.add(jSeparator);
        componentsPanel.add(errorLabel);
    }

    /**
     * Creates a validated text field registered with this panel's validated
     * components
     */
    protected ValidatedJTextField createTextField(TextValidatorType type,
            String key)
    {
        // Gives the factory this panel's list along with the validator type and the channel index
        // as the key.
        ValidatedJTextField tf =
                TextValidatorFactory.createTextField(validatedTextComponents,
                        type, key);
        return tf;
    }

    /**
     * Returns the channelCode
     * 
     * @param index The index of the channel each requested for
     * 
     * @return The channel index's channel code
     */
    private String getChannelCode(int index)
    {
        String s = "";
        // An index past the stored codes gives an empty string, so callers never go out of range.
        if (index < channelCodes.size())
            s = channelCodes.get(index);
        return s;
    }

    /**
     * Returns the number of channels available, as entered by the user
     * 
     * @return The number of channels
     */
    private int getNumChannels()
    {
        return channelCodes.size();
    }

    /**
     * @see edu.valrotra.epo.jamaseis.UI.setupwizard.panels.SetupWizardPanel#getNext()
     */
    @Override
    public WizardPanel getNext()
    {
        List<Source> sources = getSources();

        // The last local source is taken off the list and replaced by one clone per channel code;
        // when there is no local source to remove, nothing is added.
        LocalSource currSource = removeLastLocalSource();
        if (currSource != null)
        {
            StaChaNetLocBuilder scnl = new StaChaNetLocBuilder();
            int numChannels = getNumChannels();
            scnl.setUniqueId(currSource.getStationID());

            ISerialProperties serialProperties =
                    currSource.getSerialProperties();
            // Serial properties are rebuilt only when the device's channel count differs from the
            // number of codes kept; for example, a three-channel device with two codes gets
            // properties for two. The same resulting object is set on every clone.
            if (serialProperties.getNumChannels() != numChannels)
                serialProperties =
                        SerialPropertiesUtils.createSerialProperties(
                                serialProperties, numChannels);

            // make copy for each channel
            for (int channelIndex = 0; channelIndex < numChannels; channelIndex++)
            {
                // The builder keeps the station ID set above and swaps only the channel code, so
                // the clones' station IDs differ just by their code.
                scnl.setChannelCode(getChannelCode(channelIndex));
                
                LocalSource channelSource = currSource.clone();
                channelSource.setSerialProperties(serialProperties);
                channelSource.setStationID(scnl.getUniqueId());

                sources.add(channelSource);
            }
        }

        return getNextAfterSources(true);
    }

    /**
     * Updates the display to reflect an error, or not
     * 
     * @param errorText The text to display, or null signifying no error
     * @param errorComponent The component to focus on error, or null
     * 
     * @return True if an error is displayed
     */
    private boolean setError(String errorText,
            ValidatedTextComponent errorComponent)
    {
        // A null text hides the label and the separator; any non-null text, even an empty one,
        // counts as an error.
        errorLabel.setText(errorText);

        boolean b = errorText != null;

        errorLabel.setVisible(b);
        jSeparator.setVisible(b);

        // Focus moves only when there is an error and a component to blame; the duplicate and
        // empty checks pass none.
        if (b && errorComponent != null)
            errorComponent.requestFocusInWindow();

        return b;
    }

    /**
     * Verifies that the data in the panel is sound
     * 
     * @return True if all data on the panel is valid
     */
    @Override
    public boolean verify()
    {
        String errorText = null;
        ValidatedTextComponent errorComponent = null;

        // Stops at the first field whose validator rejects it, keeping that field for focus and
        // its validator's message.
        for (ValidatedTextComponent validatedTextComponent : validatedTextComponents)
        {
            if (!validatedTextComponent.isValidEntry())
            {
                errorComponent = validatedTextComponent;
                errorText =
                        validatedTextComponent.getTextValidator()
                                .getErrorMessage();
                break;
            }
        }

        // make sure we don't have any duplicates
        if (errorText == null)
        {
            // Rebuilt from scratch on each call, so codes from an earlier verify do not linger.
            channelCodes.clear();
            for (int index = 0; index < textFields.length; index++)
            {
                final String s = textFields[index].getText();
                if (s.isEmpty())
                    continue;
                else if (channelCodes.contains(s))
                {
                    errorText = "Duplicate channel code: " + s;
                    // A duplicate empties the list. For example, "BHZ", "", "BHZ" stops at the
                    // third field with "Duplicate channel code: BHZ" and leaves no codes for
                    // getNext.
                    channelCodes.clear();
                    break;
                }
                else
                    channelCodes.add(s);
            }
        }

        // make sure we always have at least one channel per source
        if ((errorText == null) && (channelCodes.isEmpty()))
            errorText = "Must have at least one channel code";

        // Returns true only when setError shows no error.
        return !setError(errorText, errorComponent);
    }
}
