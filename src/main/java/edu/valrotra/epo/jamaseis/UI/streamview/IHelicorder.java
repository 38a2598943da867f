package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.streamview.DataSource;

import java.awt.Component;

/**
 * One helicorder display of a source slot, as the source panel uses it.
 */
public interface IHelicorder
{
   /**
    * @return the component that shows the helicorder
    */
   Component getComponent();

   /**
    * Shows the data of the source, or nothing when it is null.
    *
    * @param dataSource the source to show, or null
    */
   void setDataSource(DataSource dataSource);
}
