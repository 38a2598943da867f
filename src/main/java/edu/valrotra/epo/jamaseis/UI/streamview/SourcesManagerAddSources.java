/*
 * Builds a dialog that offers each way of adding a data source and hands the user's choice to an
 * ISourcesManager. The constructor lays out two groups of buttons. The first holds fixed options:
 * setup wizard, Mars, local, remote, IRIS DMC and web services. The second holds one button per
 * SeedLinkSourceType constant. Every button hides the dialog first and then calls the matching
 * sourcesManager method. The IRIS DMC button instead creates a DmcCommunication on first use and
 * reuses it afterwards. All buttons are sized together before the dialog is packed, so the dialog
 * must be fully built before show is called.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.setupwizard.SetupWizardFrame;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.streamview.SeedLinkSourceType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Presents a panel with buttons for the user to select the various options for adding a source.
 */
public class SourcesManagerAddSources implements TextConstants {

    private final JamaseisDialog dialog;

    /**
     * Stays null until the first IRIS DMC click creates it; later clicks reuse the same instance
     * instead of creating another.
     */
    private DmcCommunication dmcCommunication;

    public SourcesManagerAddSources(final WindowManager windows, final Component parent, final ISourcesManager sourcesManager) {
        // Collects every button, including the SeedLink ones added in the loop, so sizeComponents
        // can size them as one set at the end.
        final List<JButton> buttonList = new ArrayList<>();
        dialog = JamaseisDialog.createDialog(parent, "jAmaseis " + TextHandler.getInstance().get("ADD_SOURCE"), true);
        dialog.setResizable(false);
        final JPanel main = new JPanel(new BorderLayout());
        // The standard button row sits below the choices and is given this dialog to act on.
        final SourcesButtonPanel buttons = new SourcesButtonPanel(windows, dialog);
        main.add(buttons, BorderLayout.SOUTH);
        final ComponentsPanel componentsPanel = new ComponentsPanel();
        main.add(componentsPanel.getPanel(), BorderLayout.CENTER);
        dialog.add(main);

        // The items panel returned here gets a raised bevel border. A second one is created the
        // same way before the SeedLink buttons, giving the fixed options and the SeedLink options
        // separate bordered groups.
        componentsPanel.addItemsPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        final JButton wizardButton = new JButton(TextHandler.getInstance().get("SOURCE_WIZARD"));
        buttonList.add(wizardButton);
        wizardButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // The dialog and the sources manager window are both hidden before the wizard
                // appears. The wizard is reset first so it starts from its initial state rather
                // than where it was last left.
                dialog.setVisible(false);
                windows.hideSourcesManagerWindow();
                final SetupWizardFrame setupWizard = windows.getSetupWizard();
                setupWizard.reset();
                setupWizard.setVisible(true);
            }
        });
        componentsPanel.add(wizardButton, TextHandler.getInstance().createLabelHtml("SOURCE_WIZARD_TEXT"));

        final JButton addMarsSourceButton = new JButton(TextHandler.getInstance().get("Mars", true));
        buttonList.add(addMarsSourceButton);
        addMarsSourceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                dialog.setVisible(false);
                sourcesManager.addMarsSourceActionPerformed(parent);
            }
        });
        componentsPanel.add(addMarsSourceButton, TextHandler.getInstance().createLabelHtml("Add Mars source"));

        final JButton localButton = new JButton(TextHandler.getInstance().get("LOCAL"));
        buttonList.add(localButton);
        localButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                dialog.setVisible(false);
                sourcesManager.addLocalSourceActionPerformed(parent);
            }
        });
        componentsPanel.add(localButton, TextHandler.getInstance().createLabelHtml("WIZ_WELCOME_TEXT2"));

        final JButton remoteButton = new JButton(TextHandler.getInstance().get("REMOTE"));
        buttonList.add(remoteButton);
        remoteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                dialog.setVisible(false);
                sourcesManager.addRemoteSourceActionPerformed(parent);
            }
        });
        componentsPanel.add(remoteButton, TextHandler.getInstance().createLabelHtml("WIZ_WELCOME_TEXT3"));

        final JButton addDmcSourceButton = new JButton(TextHandler.getInstance().get("IRIS_DMC"));
        buttonList.add(addDmcSourceButton);
        addDmcSourceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                dialog.setVisible(false);
                // createDmcCommunication may return null. In that case no DMC source is added, and
                // the field stays null so the next click tries again.
                if (dmcCommunication == null) {
                    dmcCommunication = SourcesManagerPanel.createDmcCommunication(parent);
                }
                if (dmcCommunication != null) {
                    sourcesManager.addDmcSourceActionPerformed(parent, dmcCommunication);
                }
            }
        });
        componentsPanel.add(addDmcSourceButton, new JLabel("Add IRIS DMC source"));

        final JButton addWebServicesSourceButton = new JButton(TextHandler.getInstance().get("WEB_SERVICES", true));
        buttonList.add(addWebServicesSourceButton);
        componentsPanel.add(addWebServicesSourceButton, new JLabel(TextHandler.getInstance().get("ADD_WEB_SERVICES_SOURCE", true)));
        addWebServicesSourceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                dialog.setVisible(false);
                sourcesManager.addWebServicesSourceActionPerformed(parent);
            }
        });

        componentsPanel.addItemsPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // SeedLink Sources
        for (final SeedLinkSourceType seedLinkSourceType : SeedLinkSourceType.values()) {
            final String text = seedLinkSourceType.getText();
            final String title = seedLinkSourceType.getTitle();
            final JButton seedLinkButton = new JButton(text);
            buttonList.add(seedLinkButton);
            seedLinkButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    dialog.setVisible(false);
                    sourcesManager.addSeedLinkSourceActionPerformed(parent, seedLinkSourceType);
                }
            });
            componentsPanel.add(seedLinkButton, new JLabel("Add " + title));
        }

        // Runs after every button exists and before pack, so pack lays out the final, uniform
        // button sizes.
        GuiUtilFns.sizeComponents(buttonList);
        dialog.pack();
    }

    public void show(final Component invoker) {
        dialog.show(invoker);
    }
}
