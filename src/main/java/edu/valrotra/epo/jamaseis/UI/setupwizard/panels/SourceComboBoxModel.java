package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.ListComboBoxModel;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box model of the local sources among the wizard's sources, the first one selected. Only
 * local sources have AmaSeis data to import.
 */
public final class SourceComboBoxModel extends ListComboBoxModel<Source>
{
   private static final long serialVersionUID = 1L;

   private static List<Source> getLocalSources(List<Source> sources)
   {
      final List<Source> localSources = new ArrayList<>();
      for (Source source : sources)
      {
         if (source instanceof LocalSource)
            localSources.add(source);
      }
      return localSources;
   }

   public SourceComboBoxModel(List<Source> sources)
   {
      super(true, getLocalSources(sources));
   }

   public Source getSelectedSource()
   {
      return getSelectedElement();
   }
}
