/*
 * Runs the FTP connection check on a SwingWorker background thread: connect supplies the status
 * and logout follows. Any exception replaces the status with ERROR and is returned with it. The
 * connection is closed quietly on every path, and a normal run returns a null exception.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.FTPClientConnection;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import javax.swing.SwingWorker;

public class FTPServerStatusWorker
    extends SwingWorker<SwingWorkerResult<FTPServerStatus>, Void>
{
    @Override
    protected final SwingWorkerResult<FTPServerStatus> doInBackground()
    {
        FTPServerStatus status = FTPServerStatus.ERROR;
        Exception exception = null;
        FTPClientConnection ftp = new FTPClientConnection();
        try
        {
            status = ftp.connect();
            ftp.logout();
        }
        catch (Exception ex)
        {
            status = FTPServerStatus.ERROR;
            exception = ex;
        }
        finally
        {
            UtilFns.closeQuietly(ftp);
        }

        return new SwingWorkerResult<>(status, exception);
    }
}
