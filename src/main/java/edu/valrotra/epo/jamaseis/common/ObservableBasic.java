package edu.valrotra.epo.jamaseis.common;

import java.util.Observable;

/**
 * An Observable whose notify methods mark it changed first, so every notify reaches the
 * observers without a separate setChanged call.
 */
public class ObservableBasic extends Observable
{
   /**
    * Marks this object changed and notifies the observers with the argument. The no-argument
    * notifyObservers of Observable calls this one with null.
    */
   @Override
   public void notifyObservers(Object arg)
   {
      setChanged();
      super.notifyObservers(arg);
   }
}
