package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;

import java.util.List;

/**
 * Base for sharing panels. It decides whether a channel codes panel follows.
 */
public class BaseSharePanel extends SetupWizardPanel
{
    
    public BaseSharePanel(List<Source> sources, WizardPanel predecessor)
    {
        super(sources, predecessor, PanelPositionType.INNER);
    }

    /**
     * A local source with more than one channel leads to a channel codes panel. A null or
     * single-channel source continues with getNextAfterSources(true).
     */
    protected WizardPanel getNextAfterShare(LocalSource source)
    {
        if (source != null)
        {
            if (source.getNumChannels() > 1)
            {
                // reuse the existing successor if it is already a channel codes panel
                WizardPanel next = super.getNext();

                if (!(next instanceof ChannelCodesPanel))
                {
                    // prepare next panel
                    next = new ChannelCodesPanel(this.getSources(), this, source);
                    this.setNext(next);
                }
                return next;
            }
        }

        return getNextAfterSources(true);
    }

    /**
     * Removes the last entry if it is a LocalSource and returns it. Unlike removeLastLocalSource,
     * the other channels' sources on the same port stay in the list.
     *
     * @param sources The list of sources.
     * @return The removed LocalSource, or null if the last entry is none.
     */
    protected LocalSource takeLastLocalSource(final List<Source> sources)
    {
        final int lastIndex = sources.size() - 1;
        if (lastIndex < 0 || !(sources.get(lastIndex) instanceof LocalSource))
        {
            return null;
        }
        return (LocalSource) sources.remove(lastIndex);
    }
}
