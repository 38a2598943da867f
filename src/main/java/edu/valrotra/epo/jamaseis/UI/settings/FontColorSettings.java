/*
 * Builds a settings panel for the axis label font, two font sizes and a set of plot colors, and
 * copies those values between the panel and the shared JamaseisOptions instance. The font choices
 * are JamaseisOptions.JAVA_DEFAULT_FONTS followed by the base names of .ttf files found in a
 * "Fonts" directory relative to the working directory. reset() loads every control from the
 * options, and save() writes back only the values that differ from what is stored. The per-source
 * checkbox drives updatePlotColors(), which enables or disables the six per-source selectors and
 * reloads their colors. The screenshot checkbox is the exception: its listener writes to the
 * options as soon as its state changes, without waiting for save().
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.ArrayComboBoxModel;
import edu.valrotra.epo.jamaseis.UI.IstiColorSelector;
import edu.valrotra.epo.jamaseis.common.BasicFileFilter;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.OptionsConst;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public final class FontColorSettings extends AbstractSettingsEditor implements
        OptionsConst {
    
    /**
     * The length of this suffix is cut off each user font file name, so "Quake.ttf" is listed as
     * "Quake".
     */
    private static final String TTF_EXT = ".ttf";
    
    /**
     * Each call returns a new model, so the two spinners never share a value. The range is 4 to 72
     * in steps of 1, and the value stays at 4 until reset() loads the stored sizes.
     */
    private static SpinnerModel createFontSizeSpinnerModel() {
        return new SpinnerNumberModel(4, 4, 72, 1);
    }

    private static String getText(final String key) {
        return TextHandler.getInstance().get(key, true);
    }

    private final IstiColorSelector axisBackgroundColor;

    private final IstiColorSelector axisFontColor;

    private final JComboBox<String> font;
    private final JSpinner fontSize;
    private final JSpinner fontSizeStreamView;

    private final IstiColorSelector markerColor;

    private final IstiColorSelector plotBackgroundColor;
    /**
     * Labels are kept so updatePlotColors can enable or disable them together with their
     * selectors. Index i here matches plotColors[i] and the source index passed to
     * options.getPlotColor(int).
     */
    private final Component[] plotColorLabels = new Component[6];
    private final IstiColorSelector[] plotColors = new IstiColorSelector[6];
    private final JCheckBox plotColorScreenshots;
    private final JCheckBox plotColorSource;
    private final IstiColorSelector plotDateTextColor;

    /**
     * Single plot color, separate from the six per-source selectors. Locals named plotColor in the
     * constructor loop, save() and updatePlotColors() shadow this field.
     */
    private final IstiColorSelector plotColor;
    private final IstiColorSelector selectionColor;

    private final String title;
    private final IstiColorSelector zeroLineColor;

    /**
     * Create settings panel for editing fonts and colors.
     */
    public FontColorSettings() {
        // Get a list of all the fonts available to Java.
        final List<String> fontList = new ArrayList<>();

        // Built-in names are added first, so they head the combo box and user fonts follow them.
        for (final String fontName : JamaseisOptions.JAVA_DEFAULT_FONTS) {
            fontList.add(fontName);
        }

        // Get a list of all the user's fonts.
        final File[] files = BasicFileFilter.listFiles(new File("Fonts"),
                TTF_EXT);

        for (final File f : files) {
            String s = f.getName();
            // Removes the last four characters, on the assumption that the name ends with the
            // extension the filter matched.
            s = s.substring(0, s.length() - TTF_EXT.length());

            fontList.add(s);
        }

        // Create list of fonts to display to user.
        final String[] fontNames = fontList.toArray(new String[fontList
                .size()]);

        title = getText("FONTS_COLORS");

        // Add components
        addItemsPanel().setBorder(
                BorderFactory.createTitledBorder(getText("FONTS")));

        // The combo holds plain name strings, and save() casts the selection back to String to
        // compare it with options.getFontName().
        font = new JComboBox<String>(new ArrayComboBoxModel(fontNames));
        String text = getText("FONT_AXIS_LABELS");

        addLabeledComponents(createLabel(text), font);

        fontSize = new JSpinner(createFontSizeSpinnerModel());
        text = getText("FONT_SIZE_AXIS_LABELS");
        addLabeledComponents(createLabel(text), fontSize);
        
        fontSizeStreamView = new JSpinner(createFontSizeSpinnerModel());
        text = getText("FONT_SIZE_STREAM_VIEW");
        addLabeledComponents(createLabel(text), fontSizeStreamView);

        addItemsPanel().setBorder(
                BorderFactory.createTitledBorder(getText("COLOR")));

        text = getText("PLOT_COLOR");
        plotColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                plotColor.getSelectionComponent());

        text = getText("PLOT_COLOR for each source");
        plotColorSource = new JCheckBox(text);
        // Every state change reruns updatePlotColors, whether it comes from the user or from
        // reset() calling setSelected. That reloads the six selectors from the options and drops
        // any unsaved edits made in them.
        plotColorSource.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updatePlotColors();
            }

        });
        addRow(plotColorSource);

        // Adds six selectors for source indexes 0 to 5, with label keys "PLOT_COLOR SOURCE 1" to
        // "PLOT_COLOR SOURCE 6".
        for (int i = 0; i < 6; i++) {
            text = getText("PLOT_COLOR SOURCE " + (i + 1));

            final IstiColorSelector plotColor = new IstiColorSelector(text);

            // Create and keep reference to the label
            plotColorLabels[i] = createLabel(text);
            addLabeledComponents(plotColorLabels[i],
                    plotColor.getSelectionComponent());

            // Keep references to the colors
            plotColors[i] = plotColor;
        }

        text = getText("PLOT_BACKGROUND_COLOR");
        plotBackgroundColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                plotBackgroundColor.getSelectionComponent());

        text = getText("PLOT_DATE_TEXT_COLOR");
        plotDateTextColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                plotDateTextColor.getSelectionComponent());

        text = getText("ZERO_LINE_COLOR");
        zeroLineColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                zeroLineColor.getSelectionComponent());

        text = getText("AXIS_FONT_COLOR");
        axisFontColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                axisFontColor.getSelectionComponent());

        text = getText("AXIS_BACKGROUND_COLOR");

        axisBackgroundColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                axisBackgroundColor.getSelectionComponent());

        text = getText("MARKER_COLOR");
        markerColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                markerColor.getSelectionComponent());

        text = getText("SELECTION_COLOR");
        selectionColor = new IstiColorSelector(text);
        addLabeledComponents(createLabel(text),
                selectionColor.getSelectionComponent());

        text = getText("PLOT_COLOR_SCREENSHOTS");
        plotColorScreenshots = new JCheckBox(text);
        addRow(plotColorScreenshots);
       
        // This listener also fires when reset() changes the selection with setSelected. In that
        // case it simply writes back the value that reset() just read.
        plotColorScreenshots.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                final JamaseisOptions options = JamaseisOptions.getInstance();
                final boolean b = plotColorScreenshots.isSelected();
                options.setPlotColorScreenshots(b);
            }
            
        });
    }

    /**
     * Get descriptive name of the settings panel.
     * 
     * @return Descriptive name
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Display data from non-GUI options to the user.
     */
    @Override
    public void reset() {
        final JamaseisOptions options = JamaseisOptions.getInstance();

        font.setSelectedItem(options.getFontName());
        // The spinners take their sizes from the stored Font objects. save() later reads
        // getValue() as an Integer to compare against them.
        fontSize.setValue(options.getFont().getSize());
        fontSizeStreamView.setValue(options.getFontStreamView().getSize());
        plotColor.setSelectedColor(options.getPlotColor());
        plotBackgroundColor.setSelectedColor(options.getPlotBGColor());
        plotDateTextColor.setSelectedColor(options.getPlotDateTextColor());
        zeroLineColor.setSelectedColor(options.getPlotZeroLineColor());
        axisFontColor.setSelectedColor(options.getAxisColor());
        axisBackgroundColor.setSelectedColor(options.getAxisBGColor());
        markerColor.setSelectedColor(options.getMarkerColor());
        selectionColor.setSelectedColor(options.getSelectionColor());
        plotColorScreenshots.setSelected(options.getPlotColorScreenshots());

        final boolean b = options.getPlotColorSource();

        // setSelected fires the item listener only when the state actually changes. Calling
        // updatePlotColors directly when the state is already equal means it runs exactly once on
        // either path.
        if (plotColorSource.isSelected() != b) {
            plotColorSource.setSelected(b); // Will sync all colors
        } else {
            updatePlotColors(); // Need to sync colors on just ours
        }
        
        // The checkbox is hidden while the default FTP server name is in use. Its state is still
        // loaded above, so it stays in step with the options.
        plotColorScreenshots.setVisible(!options.isDefaultFTPServerName());
    }

    /**
     * Write data back to the non-GUI options.
     */
    @Override
    public void save() {
        final JamaseisOptions options = JamaseisOptions.getInstance();

        // Each setter is called only when its value differs, so unchanged settings are not
        // rewritten. This comparison assumes a font item is selected.
        if (!((String) font.getSelectedItem()).equals(options.getFontName())) {
            options.setFontName((String) font.getSelectedItem());
        }

        // Compares the stored font's size with the spinner's int value. For example, a stored 12
        // and a spinner value of 14 calls setFontSize(14).
        if (options.getFont().getSize() != ((Integer) fontSize.getValue())
                .intValue()) {
            options.setFontSize((Integer) fontSize.getValue());
        }
        
        if (options.getFontStreamView().getSize() != ((Integer) fontSizeStreamView.getValue())
                .intValue()) {
            options.setFontSizeStreamView((Integer) fontSizeStreamView.getValue());
        }

        Color c = plotColor.getSelectedColor();
        if (!options.getPlotColor().equals(c)) {
            options.setPlotColor(c);
        }

        final boolean b = plotColorSource.isSelected();
        if (options.getPlotColorSource() != b) {
            options.setPlotColorSource(b);
        }

        // Per-source colors are written only while the checkbox is on. When it is off, their
        // selectors are disabled and their edits are not saved.
        if (b) {
            for (int helicorderIndex = 0; helicorderIndex < 6; helicorderIndex++) {
                final IstiColorSelector plotColor = plotColors[helicorderIndex];

                c = plotColor.getSelectedColor();

                if (!options.getPlotColor(helicorderIndex).equals(c)) {
                    options.setPlotColor(helicorderIndex, c);
                }
            }
        }

        c = plotBackgroundColor.getSelectedColor();
        if (!options.getPlotBGColor().equals(c)) {
            options.setPlotBGColor(c);
        }

        c = plotDateTextColor.getSelectedColor();
        if (!options.getPlotDateTextColor().equals(c)) {
            options.setPlotDateTextColor(c);
        }

        c = zeroLineColor.getSelectedColor();
        if (!options.getPlotZeroLineColor().equals(c)) {
            options.setPlotZeroLineColor(c);
        }

        c = axisFontColor.getSelectedColor();
        if (!options.getAxisColor().equals(c)) {
            options.setAxisColor(c);
        }

        c = axisBackgroundColor.getSelectedColor();
        if (!options.getAxisBGColor().equals(c)) {
            options.setAxisBGColor(c);
        }

        c = markerColor.getSelectedColor();
        if (!options.getMarkerColor().equals(c)) {
            options.setMarkerColor(c);
        }

        c = selectionColor.getSelectedColor();
        if (!options.getSelectionColor().equals(c)) {
            options.setSelectionColor(c);
        }
    }

    /**
     * Enables the six labels and selectors when per-source coloring is selected and disables them
     * otherwise. In both cases it reloads each selector from options.getPlotColor(index), so
     * afterwards they always show the stored colors.
     */
    private void updatePlotColors() {
        final JamaseisOptions options = JamaseisOptions.getInstance();
        final boolean b = plotColorSource.isSelected();

        for (int helicorderIndex = 0; helicorderIndex < 6; helicorderIndex++) {
            final Component comp;
            if ((comp = plotColorLabels[helicorderIndex]) != null) {
                comp.setEnabled(b);
            }

            final IstiColorSelector plotColor = plotColors[helicorderIndex];

            plotColor.getSelectionComponent().setEnabled(b);
            plotColor.setSelectedColor(options
                    .getPlotColor(helicorderIndex));
        }
    }
}
