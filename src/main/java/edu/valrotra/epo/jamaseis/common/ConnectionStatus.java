/*
 * Lists the connection states, each with a fixed description and display text looked up by its
 * constant name. Only ERROR wraps its status text in red HTML, and toString returns the plain
 * text.
 */
package edu.valrotra.epo.jamaseis.common;

/**
 * The states of a connection with their display text.
 */
public enum ConnectionStatus implements TextConstants {

    CONNECTED("Connection is open and connected"),
    ERROR("Connection has errors", "<html><font color='red'>", "</font></html>"),
    NOT_CONNECTED("Connection is open but not connected"),
    NOT_OPEN("Connection is not open but no errors");
    private final String description, status, text;

    private ConnectionStatus(String description) {
        this(description, "", "");
    }

    private ConnectionStatus(String description, String prefix, String suffix) {
        this.description = description;
        // The lookup key is the constant's name, for example "NOT_OPEN".
        this.text = TextHandler.getInstance().get(name());
        // With an empty prefix and suffix, status is simply the text; for ERROR it becomes the
        // text inside the red font tags.
        this.status = (prefix.isEmpty() && suffix.isEmpty()) ? this.text : (prefix + this.text
                + suffix);
    }

    public String getDescription() {
        return this.description;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
