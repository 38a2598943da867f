/*
 * A settings dialog that holds one tab per SettingsEditor and commits the editors together. OK
 * validates every editor and saves all of them only when each one is valid, then hides the window.
 * Cancel only hides the window and calls no editor method, and Help opens the settings help topic.
 * reset is public and asks every editor to reset its initial values. settingsEditors and the
 * tabbed pane are filled side by side through addTab, so list order and tab order match.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class SettingsWindow extends JamaseisDialog
                                  implements TextConstants {

    private static final long serialVersionUID = 1L;
    /**
     * Editors in tab order; save and reset walk them in this order.
     */
    private final List<SettingsEditor> settingsEditors;
    private final JTabbedPane tabs;

    public SettingsWindow(final StreamModel model, final WindowManager windows) {
        setTitle("jAmaseis " + TextHandler.getInstance().get("SETTINGS"));

        tabs = new JTabbedPane();
        settingsEditors = new ArrayList<SettingsEditor>();

        // The tab order is the order of these calls.
        addTab(new StreamViewSettings());
        addTab(new EventViewSettings(windows));
        addTab(new FontColorSettings());
        addTab(new LocationAwareSettings());
        addTab(new AdvancedSettings(windows));
        addTab(new ProxySettingsEditor());
        addTab(new VersionCheckTabPanel());

        setResizable(false);

        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
        buttons.add(Box.createHorizontalGlue());

        JButton ok = new JButton(TextHandler.getInstance().get("OK"));
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // OK may leave the window open when any editor reports invalid data.
                save();
            }
        });

        JButton cancel = new JButton(TextHandler.getInstance().get("CANCEL"));
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Cancel only hides the window and does not call any editor.
                setVisible(false);
            }
        });

        JButton help = new JButton(TextHandler.getInstance().get("HELP"));
        help.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                HelpWindow helpWindow = windows.getHelpWindow();
                helpWindow.showTopic(HelpTopic.SETTINGS);
            }
        });

        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(help);

        JPanel main = new JPanel(new BorderLayout());
        main.add(tabs, BorderLayout.CENTER);
        main.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(main);
        pack();

        ContainerwideListener.create(this, cancel, ok);
    }

    /**
     * Adds the editor to the list and its panel to the tabs in one step, which keeps the two in
     * the same order.
     */
    private final void addTab(SettingsEditor settingsEditor) {
        settingsEditors.add(settingsEditor);
        tabs.add(settingsEditor.getTitle(), settingsEditor.getPanel());
    }

    /**
     * Delegates to every editor in tab order.
     */
    public void reset() {
        for (SettingsEditor editor : settingsEditors) {
            editor.reset();
        }
    }

    private void save() {
        boolean valid = true;
        for (SettingsEditor editor : settingsEditors) {
            // The &= operator does not short-circuit, so every editor's isDataValid runs even
            // after one fails. For example, results true, false and true give valid = false after
            // all three editors are checked.
            valid &= editor.isDataValid();
        }

        // Saving is all or nothing: if one editor is invalid, no editor saves and the window stays
        // open.
        if (valid) {
            for (SettingsEditor editor : settingsEditors) {
                editor.save();
            }

            setVisible(false);
        }
    }
}
