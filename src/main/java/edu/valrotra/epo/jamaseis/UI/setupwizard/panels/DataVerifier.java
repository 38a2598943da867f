/*
 * Checks a data source's connection off the event dispatch thread by running a sender protocol's
 * verification in a SwingWorker and keeping the resulting message. The message starts as a
 * bad-connection result and is replaced only if verifySender returns. A caller reading
 * getReturnMessage after the worker finishes gets either the verification result or that default.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.network.sender.SenderProtocol;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.IOException;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.Logger;

/**
 * Handles verification of a data stream
 * 
 */
    public final class DataVerifier extends SwingWorker<Void, Void>
    {
        /**
         * Property(ies)
         */
        private final static Logger logger = JamaseisLog.getLogger(DataVerifier.class);
        private ReturnMessage message;
        private IDataSource dataSource;

        /**
         * Constructors
         */
        public DataVerifier(IDataSource dataSource)
        {
            this.dataSource = dataSource;
            // Default answer, kept when building the protocol or verifying throws.
            this.message =
                    new ReturnMessage(ResponseMessage.BAD_CONNECTION, "");
        }

        /**
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        protected Void doInBackground()
        {
            SenderProtocol senderProtocol = null;

            try
            {
                // Network settings come from the global options instance; the third argument is
                // passed as null.
                senderProtocol =
                        new SenderProtocol(dataSource, new NetworkProtocol(
                                JamaseisOptions.getInstance()),
                                null);
                message = senderProtocol.verifySender();
            }
            catch (ConnectionClosedException | IOException ex)
            {
                // Connection and I/O failures log only their message, while any other exception is
                // logged with its stack trace. Neither is rethrown, and the message keeps its
                // bad-connection default.
                logger.warn("could not verify sender: {}", ex.getMessage());
            }
            catch (Exception ex)
            {
                logger.warn("could not verify sender", ex);
            }
            finally
            {
                // The protocol is closed whether or not verification succeeded.
                UtilFns.closeQuietly(senderProtocol);
            }

            return null;
        }

        /**
         * @return The result of the verification
         */
        public ReturnMessage getReturnMessage()
        {
            return message;
        }
    }
