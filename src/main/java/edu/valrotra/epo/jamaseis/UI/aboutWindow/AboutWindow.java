package edu.valrotra.epo.jamaseis.UI.aboutWindow;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.OrganizationLogoPanel;
import edu.valrotra.epo.jamaseis.UI.jAmaseisLogoPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About window: the version, the program and organization logos that the splash screen shows,
 * and the revision text, with a button that closes it. It is built once and shown again on each
 * request.
 */
public final class AboutWindow extends JamaseisDialog
{
   private static final long serialVersionUID = 1L;

   private static final int GAP = 5;

   public AboutWindow()
   {
      super();
      final TextHandler textHandler = TextHandler.getInstance();
      setTitle(textHandler.get("ABOUT_JAMASEIS"));

      // the same version line as the top of the splash screen
      final JPanel versionPanel = createRow();
      versionPanel.add(new JLabel(System.getProperty("sun.arch.data.model") + "-bit version"));
      versionPanel.add(Box.createHorizontalGlue());
      versionPanel.add(new JLabel(VersionManager.getVersion()));

      final JPanel revisionPanel = createRow();
      revisionPanel.add(new JLabel(VersionManager.getRevisionText()));
      revisionPanel.add(Box.createHorizontalGlue());

      final JPanel content = new JPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
      content.setBackground(Color.white);
      content.add(versionPanel);
      content.add(new jAmaseisLogoPanel());
      content.add(new OrganizationLogoPanel());
      content.add(revisionPanel);

      final JButton closeButton = new JButton(textHandler.get("CLOSE"));
      closeButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      });
      // The window system's close request clicks this button.
      setClosingButton(closeButton);
      final JPanel buttonPanel = new JPanel();
      buttonPanel.add(closeButton);

      getContentPane().add(content, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      setResizable(false);
      pack();
   }

   private static JPanel createRow()
   {
      final JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
      panel.setBackground(Color.white);
      panel.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
      return panel;
   }
}
