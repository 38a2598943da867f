/*
 * Declares the stream-view menus and their items as enums; each item knows its menu, localized
 * text, optional accelerator and initial enabled state. The item text doubles as the action
 * command, and findMenuItem maps a command back to the first item whose text equals it, so two
 * items with the same text would route to the earlier one. addMenu reuses a JMenu already in a bar
 * when its title matches, so items of one Menu gather under one menu in declaration order.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class StreamViewMenu
{
    public enum Menu
    {
        FILE, SELECTION, WINDOW, ABOUT;

        private final String text;

        Menu()
        {
            // Each title is looked up once, by constant name, when the enum class initializes.
            text = TextHandler.getInstance().get(name());
        }

        public String getText()
        {
            return text;
        }
    }

    public enum MenuItem
    {
        MANAGE_SOURCES(Menu.FILE),
        ADD_SOURCE(Menu.FILE),
        SOURCE_WIZARD(Menu.FILE),
        SETTINGS(Menu.FILE),
        /**
         * This item and the three other items declared with false start disabled; the menu bar and
         * view enable them once content or a selection exists.
         */
        CREATE_SCREEN_SHOT(Menu.FILE, null, false),
        CREATE_SELECTION_IMAGE(Menu.FILE, null, false),
        EXIT_PROGRAM(Menu.FILE),
        SAVE_SAC_FILE(Menu.SELECTION, null, false),
        EXTRACT_SELECTION(Menu.SELECTION, null, false),
        EVENT_VIEW(Menu.WINDOW),
        /**
         * Only LOG has an accelerator, Control-0.
         */
        LOG(Menu.WINDOW,
            KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK)),
        JAMASEIS_HELP(Menu.ABOUT),
        ABOUT_JAMASEIS(Menu.ABOUT),
        VERSION_CHECK_NOW(Menu.ABOUT);

        private final Menu menu;
        private final String text;
        private final boolean enabled;

        // This holds the accelerator, such as Control-0, if any.
        private final KeyStroke keyStroke;

        MenuItem(Menu menu)
        {
            this(menu, null, true);
        }

        MenuItem(Menu menu, KeyStroke keyStroke)
        {
            this(menu, keyStroke, true);
        }

        MenuItem(Menu menu, KeyStroke keyStroke, boolean enabled)
        {
            this.menu = menu;
            this.keyStroke = keyStroke;
            this.text = TextHandler.getInstance().get(name(), true);
            this.enabled = enabled;
        }

        public JMenu addMenu(JMenuBar menuBar)
        {
            final String text = getMenu().getText();

            if (menuBar != null)
            {
                // see if we already have this menu
                final int menuCount = menuBar.getMenuCount();
                // Menus are found by comparing title text, so a menu the bar already holds with
                // the same title is reused.
                for (int index = 0; index < menuCount; index++)
                {
                    final JMenu testMenu = menuBar.getMenu(index);
                    if (text.equals(testMenu.getText()))
                    {
                        return testMenu;
                    }
                }
            }

            // no such luck, make a new one
            final JMenu menu = new JMenu(text);

            // With a null bar the new menu is returned without being attached.
            if (menuBar != null)
            {
                menuBar.add(menu);
            }

            return menu;
        }

        public JMenuItem addMenuItem(JMenu menu, ActionListener actionListener)
        {
            final JMenuItem menuItem = new JMenuItem(getText());
            final KeyStroke keyStroke = getKeyStroke();

            if (keyStroke != null)
            {
                menuItem.setAccelerator(keyStroke);
            }

            // The initial enabled state comes from the constant; later changes are made by the
            // menu bar and view on model updates.
            menuItem.setEnabled(isEnabled());

            // the action command for this menu item
            setActionCommand(menuItem);

            if (menu != null)
            {
                menu.add(menuItem);
            }

            if (actionListener != null)
            {
                menuItem.addActionListener(actionListener);
            }

            return menuItem;
        }

        public JButton createButton(ActionListener actionListener)
        {
            final JButton button = new JButton(getText());
            button.setEnabled(isEnabled());

            // the action command for this menu item
            setActionCommand(button);

            if (actionListener != null)
            {
                button.addActionListener(actionListener);
            }

            return button;
        }

        public String getActionCommand()
        {
            // the action command is the item's text
            return text;
        }

        public KeyStroke getKeyStroke()
        {
            return keyStroke;
        }

        public Menu getMenu()
        {
            return menu;
        }

        public String getText()
        {
            return text;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public boolean isMenu(JMenu menu)
        {
            return (menu == null) ? false :
                getMenu().getText().equals(menu.getText());
        }

        public void setActionCommand(AbstractButton abstractButton)
        {
            // AbstractButton.getActionCommand falls back to the label when none is set, and the
            // label here is the item text, so the command is only set explicitly when the two
            // differ.
            if (!(abstractButton.getActionCommand().equals(
                getActionCommand())))
            {
                abstractButton.setActionCommand(getActionCommand());
            }
        }
    }

    public static MenuItem findMenuItem(String actionCommand)
    {
        for (MenuItem item : MenuItem.values())
        {
            // The first match in declaration order wins; a null command matches nothing and yields
            // null.
            if (item.getActionCommand().equals(actionCommand))
            {
                return item;
            }
        }

        return null;
    }
}
