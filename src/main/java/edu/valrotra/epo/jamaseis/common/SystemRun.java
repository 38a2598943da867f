package edu.valrotra.epo.jamaseis.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * SystemRun provides methods to run applications available from the commandline using a ProcessBuilder.
 *
 *
 */
public class SystemRun {
    /**
     * Constructor. Merges the error stream into the output and inherits the output and input of this process.
     *
     */
    public SystemRun() {
        // stderr is merged into stdout and both are inherited, so child output goes straight to
        // this process's console and the Process streams carry nothing to read.
        processBuilder.redirectErrorStream(true);
        processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        processBuilder.redirectInput(ProcessBuilder.Redirect.INHERIT);
    }

    /**
     * Clear the command and possible command line arguments.
     *
     */
    public void clearCommand() {
        commandList.clear();
    }

    /**
     * Runs the command and waits for it to complete, up to the given timeout.
     *
     * @return the exit value on completion, a TimeoutException if the command timed out, or an Exception on failure
     *
     */
    public Object runCommand(long timeout, TimeUnit unit) {
        // The return value is an Integer exit value, a TimeoutException, or the caught exception,
        // so callers must check its type. On timeout the process is destroyed.
        Object reply;

        try {
            // An empty command list makes start() throw IndexOutOfBoundsException, which is
            // returned like any other failure.
            Process process = processBuilder.start();

            if (process.waitFor(timeout, unit)) {
                reply = process.exitValue();
            } else {
                process.destroyForcibly();
                reply = new TimeoutException("command timed out (" + commandList.toString() + ")");
            }
        } catch (Exception ex) {
            reply = ex;
        }

        return reply;
    }


    /**
     * Define the command as an enumeration.
     *
     * @param command
     * Command to run in an enumeration of arguments.
     *
     */
    public void setCommand(Enumeration<Object> command) {
        // Clears before reading, so an empty enumeration leaves no command and then throws.
        clearCommand();

        while (command.hasMoreElements()) {
            commandList.add(command.nextElement().toString());
        }

        if (this.commandList.isEmpty()) {
            throw new IllegalArgumentException("Empty command");
        }
    }


    /**
     * Define the command as an Iterable.
     *
     * @param command
     * Command to run as an Iterable of arguments.
     *
     */
    public void setCommand(Iterable<String> command) {
        clearCommand();

        for (String s : command) {
            commandList.add(s);
        }

        if (commandList.isEmpty()) {
            throw new IllegalArgumentException("Empty command");
        }
    }

    /**
     * Define the command as a String. Using a simple string tokenizer.
     *
     * @param command
     * Command to run as a string delimited with spaces.
     *
     */
    public void setCommand(String command) {
        // A whitespace-only string passes this check, yields no tokens and is rejected by the
        // enumeration overload. Quotes are not honoured; arguments split on whitespace only.
        if (command.isEmpty()) {
            throw new IllegalArgumentException("Empty command");
        }

        StringTokenizer st = new StringTokenizer(command);

        setCommand(st);
    }


    /**
     * Define the command as an array of Strings. The first string is the command, the strings following it are arguments.
     *
     * @param command
     * Command to run as an array of arguments.
     *
     */
    public void setCommand(String... command) {
        // Checked before clearing, so a rejected call keeps the previous command, unlike the
        // Iterable and Enumeration overloads.
        if (command.length == 0) {
            throw new IllegalArgumentException("Empty command");
        }

        clearCommand();

        for (String s : command) {
            commandList.add(s);
        }
    }


    /**
     * Set the working directory.
     *
     * @param wd
     * The working directory
     *
     */
    public void setDirectory(File wd) {
        processBuilder.directory(wd);
    }

    /**
     * Starts the command without waiting for it to complete.
     *
     * @return the started Process, or an Exception on failure
     *
     */
    public Object start() {
        // Same convention as runCommand: returns a Process on success or the exception on failure.
        try {
            return processBuilder.start();
        } catch (Exception ex) {
            return ex;
        }
    }

    @Override
    public String toString() {
        return commandList.toString();
    }

    private final List<String> commandList = new ArrayList<String>();

    /**
     * ProcessBuilder uses this list without copying it, so setCommand and clearCommand change what
     * start() runs. It must be declared after commandList so its initializer sees a non-null list.
     */
    private final ProcessBuilder processBuilder = new ProcessBuilder(commandList);
} // endof: class SystemRun
