package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;

import java.util.List;

/**
 * Tells the user that every source slot is in use. Next leads to the complete panel, so Finish
 * stores nothing new.
 */
public final class NoSourcesAvailablePanel extends SetupWizardPanel
{
   public NoSourcesAvailablePanel(final List<Source> sources, final WizardPanel predecessor)
   {
      // INNER rather than END, so Next is enabled again after going back to the welcome panel.
      super(sources, predecessor, PanelPositionType.INNER);

      final ComponentsPanel componentsPanel = new ComponentsPanel();
      getPanel().add(componentsPanel.getPanel());
      componentsPanel.add(createLabelHtml("WIZ_NOSRC_TEXT1"));
      componentsPanel.add(createLabelHtml("WIZ_NOSRC_TEXT2"));
   }

   @Override
   public WizardPanel getNext()
   {
      return getNextAfterSources(false);
   }
}
