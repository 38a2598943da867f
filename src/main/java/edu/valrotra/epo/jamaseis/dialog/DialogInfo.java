/*
 * Holds a message, title and message type so they can be shown later. showMessageDialog hands them
 * to the DialogUtils overload that converts the message to text, logs it and skips the dialog when
 * headless.
 */
package edu.valrotra.epo.jamaseis.dialog;

import java.awt.Component;

public class DialogInfo {

    private final Object message; 
    private final int messageType;
    private final String title;
    
    public DialogInfo(Object message, String title, int messageType) {
        this.message = message;
        this.title = title;
        this.messageType = messageType;
    }
    
    public Object getMessage() {
        return this.message;
    }
    
    public int getMessageType() {
        return this.messageType;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void showMessageDialog(Component parentComponent) {
        DialogUtils.showMessageDialog(parentComponent, this.message, this.title, this.messageType);
    }
}
