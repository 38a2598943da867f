package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.streamview.SeedLinkSourceType;

import java.awt.Component;

/**
 * The actions of the Add Source chooser. Each opens the dialog that adds one kind of source to the
 * sources list and returns false when that dialog could not be opened.
 */
public interface ISourcesManager
{
   boolean addDmcSourceActionPerformed(Component parent, DmcCommunication dmcCommunication);

   boolean addLocalSourceActionPerformed(Component parent);

   boolean addMarsSourceActionPerformed(Component parent);

   boolean addRemoteSourceActionPerformed(Component parent);

   boolean addSeedLinkSourceActionPerformed(Component parent, SeedLinkSourceType seedLinkSourceType);

   boolean addWebServicesSourceActionPerformed(Component parent);
}
