// Stand-in for the FTP host the program uploads screenshots to (an outside server): starts the served
// Apache FtpServer on a loopback port with one user who may write into a home folder.
package ftpstandin;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server for one user.
 * <p>
 * Start: {@code java ftpstandin.FtpStandIn <port> <user> <password> <homeDir>}. It listens on
 * 127.0.0.1 (passive data connections too) until the process is stopped. The home folder is created
 * when missing; uploads land in it (or in its subfolders).
 */
public class FtpStandIn
{
   /**
    * Starts the server and returns it.
    *
    * @param port the control port, 0 for any free one.
    */
   public static FtpServer start(int port, String user, String password, File home)
         throws Exception
   {
      home.mkdirs();
      final FtpServerFactory serverFactory = new FtpServerFactory();
      final ListenerFactory listenerFactory = new ListenerFactory();
      listenerFactory.setServerAddress("127.0.0.1");
      listenerFactory.setPort(port);
      serverFactory.addListener("default", listenerFactory.createListener());

      final UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
      final BaseUser baseUser = new BaseUser();
      baseUser.setName(user);
      baseUser.setPassword(password);
      baseUser.setHomeDirectory(home.getAbsolutePath());
      baseUser.setAuthorities(List.<Authority>of(new WritePermission()));
      userManager.save(baseUser);
      serverFactory.setUserManager(userManager);

      final FtpServer server = serverFactory.createServer();
      server.start();
      return server;
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length != 4)
      {
         System.err.println("usage: FtpStandIn <port> <user> <password> <homeDir>");
         System.exit(2);
      }
      final File home = new File(args[3]);
      start(Integer.parseInt(args[0]), args[1], args[2], home);
      System.out.println("FTP stand-in on 127.0.0.1:" + args[0] + ", user " + args[1] + ", home "
            + home.getAbsolutePath());
   }
}
