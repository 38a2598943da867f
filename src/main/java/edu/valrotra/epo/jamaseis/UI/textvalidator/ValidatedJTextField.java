package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * This class extends {@link JTextField}, adding support for new optional {@link TextValidator} and
 * some related capabilities.
 */
public class ValidatedJTextField extends JTextField implements FocusListener,
        KeyListener, TextConstants, ValidatedTextComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * The property name used when dispatching the <i>value</i> property for this instance. This property will fire a
     * new value (i.e., a String object) whenever the text content is modified to contain a legal value.
     */
    public static final String VALUE_PROPERTY_NAME = "value";

    /**
     * Columns come from the validator; a negative value falls back to its maximum character count,
     * so -1 with a maximum of 8 gives 8. A null document gives 0.
     */
    protected static int getColumns(AbstractValidatedDocument document)
    {
        int columns=0;

        if (document!=null)
        {
            columns=document.getTextValidator().getColumns();
            if (columns<0) columns=document.getTextValidator().getMaxNumChars();
        }
        return columns;
    }

    public static TextValidatorDocument getTextValidatorDocument(TextValidator tv)
    {
        return (tv==null) ? null : new TextValidatorDocument(tv);
    }

    public static ValidatedDocument getValidatedDocument(TextValidator tv)
    {
        return (tv==null) ? null : new ValidatedDocument(tv.getSpecialChars(), tv.isNumeric(), tv.getMaxNumChars(),
                tv.getAllowedFlag());
    }

    private int columnWidth=0;
    private AbstractValidatedDocument document;
    private String oldValue;

    public ValidatedJTextField(TextValidator tv)
    {
        this(getTextValidatorDocument(tv));
    }

    /**
     * getColumns is static because it runs inside the super() call, before this instance's fields
     * are set.
     */
    private ValidatedJTextField(AbstractValidatedDocument document)
    {
        super(document, null, getColumns(document));
        this.document = document;
        // The validator is usually already the document's own, so this call mainly copies the
        // tooltip and keeps the column count in line.
        setTextValidator(document!=null ? document.getTextValidator() : null);
        addFocusListener(this);
        addKeyListener(this);
    }

    /**
     * Clears all text from this entry box.
     */
    public void clear()
    {
        // This bypasses the overridden setText, so no verification runs and no value property is
        // fired. Clearing oldValue means a later revert also yields empty text.
        super.setText(null);
        oldValue=null;
    }

    /**
     * Empty body required to complete the {@link FocusListener} interface.
     * 
     */
    @Override
    public void focusGained(FocusEvent e) {}

    /**
     * Synchronizes certain operations with each "focus lost" event.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        // Only invalid, non-empty text is handled; empty text is kept even when the validator
        // rejects it.
        if (!verify() && !UtilFns.isEmpty(getText()))
        {
            Object obj;
            // If focus goes nowhere, or to a component carrying the "Escape" client property, the
            // text silently reverts to the last valid value. Otherwise it reverts only when the
            // dialog call returns true.
            if ((obj=e.getOppositeComponent())!=null &&
                (!(obj instanceof JComponent) || ((JComponent)obj).getClientProperty("Escape")==null))
            {
                if (TextValidatorFactory.showInvalidEntryDialog(this, this, true)) super.setText(oldValue);
            }
            else super.setText(oldValue);
        }
    }

    @Override
    protected int getColumnWidth()
    {
        // A cached width of 0 means not yet computed; setFont and setTextValidator reset it.
        if (columnWidth==0)
        {
            int columnWidth=0;

            // JTextField measures a column by the width of 'm'. When 'm' is not allowed, the
            // widest allowed character is used instead, falling back to the default if that gives
            // 0.
            if (document!=null && !document.isAllowed('m'))
            {
                columnWidth=GuiUtilFns.getMaxCharWidth(this, document.getTextValidator().getSpecialChars(),
                        document.getTextValidator().getAllowedFlag());
            }
            if (columnWidth==0) columnWidth=super.getColumnWidth();
            this.columnWidth=columnWidth;
        }
        return columnWidth;
    }

    /**
     * Returns the current value of this component as a double primitive.
     * 
     * @return The current value of this component as a double primitive.
     */
    public double getDoubleValue()
    {
        try
        {
            // Empty or unparsable text returns 0, which cannot be told apart from a real zero.
            return (getText()!=null && getText().length()>0) ? UtilFns.parseNumber(getText()).doubleValue() : 0;
        }

        catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public String getErrorMessage()
    {
        TextValidator tv=getTextValidator();

        return tv!=null ? tv.getErrorMessage() : null;
    }

    /**
     * Returns the current value of this component as an int primitive.
     *
     * @return The current value of this component as an int primitive.
     */
    public int getIntegerValue()
    {
        try
        {
            // Text such as "3.5", or a number outside the int range, fails to parse and returns 0.
            return (getText()!=null && getText().length()>0) ? Integer.parseInt(getText()) : 0;
        }

        catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public TextValidator getTextValidator()
    {
        return document!=null ? document.getTextValidator() : null;
    }

    @Override
    public boolean isValidEntry()
    {
        TextValidator tv=getTextValidator();

        // With no validator, every entry counts as valid.
        return tv!=null ? tv.isValidEntry(getText()) : true;
    }

    /**
     * Verifies the entry if the user pressed the ENTER key.
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        if (!e.isConsumed() && e.getKeyCode()==KeyEvent.VK_ENTER)
        {
            // Consuming ENTER here stops Swing from also running the ENTER key binding, so no
            // ActionEvent is fired for it.
            e.consume();
            verify();
        }
    }

    /**
     * Empty body required to complete the {@link KeyListener} interface.
     */
    @Override
    public void keyReleased(KeyEvent e) {}

    /**
     * Empty body required to complete the {@link KeyListener} interface.
     */
    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void setFont(Font f)
    {
        super.setFont(f);
        columnWidth=0;
    }

    @Override
    public void setText(String t)
    {
        // Unchanged text skips verification and the property event. A null argument always passes
        // this check.
        if (getText().equals(t)) return;
        super.setText(t);
        verify();
    }

    /**
     * Sets the {@link TextValidator} instance to associate with this text component. This method will configure this
     * instance to only accept values that satisfy the rules in the given validator. Tool Tip text will be inherited
     * from <tt>textValidator</tt> if no Tool Tip has already been set.
     * 
     * @param textValidator The validator instance to use, or <i>null</i> to indicate that no validation should be
     *        performed.
     * 
     * @return A reference to this component suitable for chaining.
     */
    public final ValidatedJTextField setTextValidator(TextValidator textValidator)
    {
        String toolTipText;

        // The validator's tooltip is used only when none has been set yet.
        if ((toolTipText=getToolTipText())==null || toolTipText.length()<=0)
        {
            if (textValidator!=null) toolTipText=textValidator.getToolTipText();
            if (toolTipText!=null) setToolTipText(toolTipText);
        }

        boolean tvChangedFlag=false;

        // A field built without a validator gets its validated document now, keeping its text.
        if (document==null && textValidator!=null)
        {
            String text=getText();
            setDocument(document=getTextValidatorDocument(textValidator));
            super.setText(text);
            tvChangedFlag=true;
        }
        else if (document!=null && document.getTextValidator()!=textValidator)
        {
            document.setTextValidator(textValidator);
            tvChangedFlag=true;
        }

        // getColumns(document) already reflects the new validator.
        int oldColumns=getColumns(), newColumns=getColumns(document);

        if (oldColumns!=newColumns)
        {
            //NOTE setColumns() calls invalidate() for us.
            setColumns(newColumns);
        }
        else if (tvChangedFlag)
        {
            invalidate();
            // The allowed characters may have changed, so the cached width is recomputed.
            columnWidth=0;
        }
        return this;
    }

    /**
     * Sets the text to UtilFns.toString(<i>val</i>). Calling this method is equivalent to calling
     * setValue(UtilFns.toString(<i>val</i>)).
     * 
     * @param val The double value used to get the text to set.
     * 
     * @see #setValue(Object)
     */
    public void setValue(double val)
    {
        setValue(UtilFns.toString(val));
    }

    /**
     * Sets the text to Integer.toString(<i>val</i>). Calling this method is equivalent to calling
     * setValue(Integer.toString(<i>val</i>)).
     * 
     * @param val The int value used to get the text to set.
     * 
     * @see #setValue(Object)
     */
    public void setValue(int val)
    {
        setValue(Integer.toString(val));
    }

    /**
     * Sets the value of this text component to the given object, or to null (the reference) if <i>val</i> is null.
     * A String is used as is; any other object is converted via UtilFns.toString().
     *
     * @param val The object used to get the String content being set.
     */
    public void setValue(Object val)
    {
        String value;

        if (val instanceof String) value=(String)val;
        /*
          If the object is "null", we want to store a null-reference! Otherwise, we want to convert
          the given object into a String.
         */
        else if (val!=null) value=UtilFns.toString(val);
        else value=null;
        setText(value);
    }

    /**
     * The last valid text is kept in oldValue and used for reverting. Invalid text leaves it
     * unchanged and fires nothing.
     */
    private boolean verify()
    {
        boolean valid;

        if (valid=isValidEntry())
        {
            String newValue=getText();

            //Dispatch new property value only if there is a new value.
            firePropertyChange(VALUE_PROPERTY_NAME, oldValue, newValue);
            oldValue=newValue;
        }
        return valid;
    }
}
