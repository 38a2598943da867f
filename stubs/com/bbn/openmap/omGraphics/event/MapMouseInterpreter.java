// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics.event;

/**
 * Type of a layer's mouse-event interpreter. This stand-in has none: mouse events reach a layer
 * through its MapMouseListener.
 */
public interface MapMouseInterpreter
{
}
