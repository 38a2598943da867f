package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;

/**
 * ContainerwideListener takes a Container and adds an instance of itself to
 * every child container, so that the key events of all of them are routed
 * through ContainerwideListener. ContainerwideListener also consumes the
 * events of the escape and enter keys.
 */
public abstract class ContainerwideListener implements ContainerListener, KeyListener, TextConstants
{
  /**
   * Create and return an instance of Containerwide from an enclosed Container.
   * Containerwide activates a button when certain key are pressed inside the
   * enclosed Container.
   *
   * @param c
   *            Container about whom this class pays attention
   * @param escapeButton
   *            A button to be activated when the esc button is pressed
   * @param enterButton
   *            A button to be activated when the enter key is pressed
   */
  public static ContainerwideListener create( final Container c, final AbstractButton escapeButton,
    final AbstractButton enterButton )
  {
    // This allows somebody else to get the escape Button from a Container
    if ( escapeButton != null )
    {
      // String.valueOf turns a null action command into the text "null", so the property is always
      // set to a String.
      String s = String.valueOf( escapeButton.getActionCommand() );
      escapeButton.putClientProperty( "Escape", s );
    }

    ContainerwideListener containerwideListener = new ContainerwideListener( c )
    {
      /**
       * Consume the event and activate the appropriate button. Escape and Enter
       * are the only handled keys.
       *
       * @param e
       *            <code>keyPressed</code> stuff
       */
      @Override
      public void keyPressed( KeyEvent e )
      {
        // Skip events that another listener already handled.
        if ( e.isConsumed() ) { return; }

        final int click = e.getKeyCode();
        switch ( click )
        {
          case KeyEvent.VK_ENTER:
            // Enter is consumed only when a button is actually clicked, so an unhandled Enter
            // still reaches other listeners.
            if ( enterButton != null )
            {
              e.consume();
              enterButton.doClick();
            }
            else
            {
              // without an enter button, click the focused button if there is one
              Component comp = getFocusOwner();
              // getFocusOwner is null unless the container is a Window, and then Enter is left
              // alone.
              if ( comp instanceof AbstractButton )
              {
                e.consume();
                ((AbstractButton)comp).doClick();
              }
            }
            break;

          case KeyEvent.VK_ESCAPE:
            // Escape is always consumed, whether a button is clicked or the container is hidden.
            e.consume();
            if ( escapeButton != null )
            {
              escapeButton.doClick();
            }
            else
            {
              // if it can't find a cancel button, the container will hide.
              getContainer().setVisible( false );
            }

            break;
        }
      }
    };
    
    return containerwideListener;    
  }
  

  private final Container c; // Container about who this object pays attention

  /**
   * Create an instance of Containerwide for the Container.
   *
   * @param c
   *            Container which you are interested.
   */
  protected ContainerwideListener( Container c )
  {
    this.c = c;
    addListenerRecursive( c );
  }

  /**
   * Recursively check all of my Container's children for if any of them are
   * themselves Container's. If a child Container is found, add the listeners
   * to that child Container.
   *
   * @param c
   *            Container to add a listener to
   */
  private void addListenerRecursive( final Container c )
  {
    // Children are handled before the container itself, and this same instance is registered at
    // every level, so one listener serves the whole tree.
    Component[] comps = c.getComponents(); // all of the child components of the
                                           // Container
    for (int i = 0; i < comps.length; i++ )
    {
      if ( comps[i] instanceof Container )
      {
        Container temp = (Container)comps[i];
        addListenerRecursive( temp );
      }
    }

    c.addKeyListener( this );
    // Registering as a ContainerListener lets componentAdded wire up children that are added
    // later.
    c.addContainerListener( this );
  }

  /**
   * addListenerRecursive when a Component is added to the Container.
   */
  @Override
  public final void componentAdded( ContainerEvent e )
  {
    // A newly added child gets the listeners on itself and on all of its descendants.
    addListenerRecursive( (Container)e.getChild() );
  }

  /**
   * removeListenerRecursive when a Component is removed from the Container.
   */
  @Override
  public final void componentRemoved( ContainerEvent e )
  {
    removeListenerRecursive( (Container)e.getChild() );
  }

  /**
   * Get the Container.
   *
   * @return the Container
   */
  protected Container getContainer()
  {
    return c;
  }

  /**
   * Try and find and return the appropriate focus owner for this Container.
   *
   * @return the focus owner, or null if the Container is not a Window
   */
  protected Component getFocusOwner()
  {
    if ( c instanceof Window )
    {
      Window w = (Window)c;
      return w.getFocusOwner();
    }
    else
    {
      return null; // no such thing
    }
  }

  /**
   * <code>keyReleased</code> doesn't do anything.
   *
   * @param e
   *            <code>keyReleased</code> stuff
   */
  @Override
  public void keyReleased( KeyEvent e )
  {
  }

  /**
   * <code>keyTyped</code> doesn't do anything.
   *
   * @param e
   *            <code>keyTyped</code> stuff
   */
  @Override
  public void keyTyped( KeyEvent e )
  {
  }

  /**
   * Recursively remove the listeners from the Container, removing them from
   * all of its child Containers as well.
   *
   * @param c
   *            Container to remove a listener from
   */
  private void removeListenerRecursive( final Container c )
  {
    // Walks the tree the same way addListenerRecursive does, so a removed subtree stops forwarding
    // keys to this listener.
    Component[] comps = c.getComponents(); // all of the child components of the
                                           // Container
    for (int i = 0; i < comps.length; i++ )
    {
      if ( comps[i] instanceof Container )
      {
        Container temp = (Container)comps[i];
        removeListenerRecursive( temp );
      }
    }

    c.removeKeyListener( this );
    c.removeContainerListener( this );
  }
}
