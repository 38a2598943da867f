/*
 * Places a date chooser, built from a calendar popup and a caller-supplied date editor, in a panel
 * with an optional label, and adds a cancel button to the chooser's popup. The constructor builds
 * the chooser first, then links a DateViewer editor to it, and then lays out the label and the
 * chooser. getDate limits the chosen date to the min and max selectable dates. The other methods
 * pass straight through to the chooser.
 */
package edu.valrotra.epo.jamaseis.UI;

import com.toedter.calendar.IDateEditor;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;

import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DateChooser implements TimeConstants {

    private final JDateChooser dateChooser;
    private final JPanel panel = new JPanel(new GridBagLayout());

    public DateChooser(Object label, Date startDate, IDateEditor editor) {
        JCalendar jcal = new JCalendar(null, null, true, false);
        dateChooser = new JDateChooser(jcal, startDate, null, editor) {
                private static final long serialVersionUID = -4306412745720670722L;
                {
                    // This anonymous subclass's initializer runs after the JDateChooser
                    // constructor has finished, so the inherited popup already exists when the
                    // cancel panel is added to it.
                    JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL", true));
                    cancelButton.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // JPopupMenu reads this client property when it is hidden, so
                            // listeners get a cancel notification instead of a plain close.
                            popup.putClientProperty("JPopupMenu.firePopupMenuCanceled", Boolean.TRUE);
                            popup.setVisible(false);
                        }

                    });
                    JPanel buttonPanel = new JPanel();
                    buttonPanel.add(cancelButton);
                    popup.add(buttonPanel);
                }
        };
        // A DateViewer is a button, so pressing it runs the chooser's own action handling, the
        // same handling its calendar button uses.
        if (editor instanceof DateViewer) {
            ((DateViewer)editor).addActionListener(dateChooser);
        }
        dateChooser.cleanup();

        // A Component label is used as it is, any other non-null object becomes a key label from
        // its toString, and null leaves no label.
        Component labelComponent = null;
        if (label instanceof Component) {
            labelComponent = (Component)label;
        } else if (label != null) {
            labelComponent = GuiUtilFns.createKeyLabel(label.toString());
        }
        if (labelComponent != null) {
            panel.add(labelComponent);
        }
        panel.add(dateChooser);
    }

    /**
     * A null date is returned unchanged. The minimum is checked first; for example, with a minimum
     * of the 10th and a chosen date of the 5th, the result is the 10th.
     */
    public Date getDate() {
        Date date = dateChooser.getDate();
        if (date != null) {
            Date other;
            if ((other = getMinSelectableDate()) != null && date.before(other)) {
                date = other;
            } else if ((other = getMaxSelectableDate()) != null && date.after(other)) {
                date = other;
            }
        }
        return date;
    }

    public JComponent getDisplayComponent() {
        return panel;
    }

    public Date getMaxSelectableDate() {
        return dateChooser.getMaxSelectableDate();
    }

    public Date getMinSelectableDate() {
        return dateChooser.getMinSelectableDate();
    }

    /**
     * Returns the whole chooser component, not its inner editor.
     */
    public JComponent getTextComponent() {
        return dateChooser;
    }

    public void setDate(Date date) {
        dateChooser.setDate(date);
    }

    public void setMaxSelectableDate(Date m) {
        dateChooser.setMaxSelectableDate(m);
    }

    public void setMinSelectableDate(Date m) {
        dateChooser.setMinSelectableDate(m);
    }
}
