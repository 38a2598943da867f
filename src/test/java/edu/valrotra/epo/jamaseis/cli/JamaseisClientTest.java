/*
 * Runs the data server and the command-line client as separate Java processes on the test class
 * path and checks a scripted session from end to end. The server gets a fresh home folder holding
 * its config, with two free ports, and copies of streams.cfg and version.dat. The client reaches
 * the server through system properties, reads scripted answers on standard input, and writes its
 * output to a file that must list the new source.
 */
package edu.valrotra.epo.jamaseis.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JamaseisClientTest
{
   @TempDir
   Path home;

   /**
    * Binds port 0 so the system picks a free port, keeps its number and closes the socket.
    */
   private static int freePort() throws Exception
   {
      try (ServerSocket socket = new ServerSocket(0))
      {
         return socket.getLocalPort();
      }
   }

   /**
    * Builds a command for this JVM's java binary with this JVM's class path, so the child process
    * loads the same classes; error output is merged into standard output.
    */
   private static ProcessBuilder java(final String... args)
   {
      final String[] command = new String[args.length + 3];
      command[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
      command[1] = "-cp";
      command[2] = System.getProperty("java.class.path");
      System.arraycopy(args, 0, command, 3, args.length);
      return new ProcessBuilder(command).redirectErrorStream(true);
   }

   /**
    * The README's session with the data server running: a source of device key 0 on the test port
    * is added as station LOCAL and listed, then "exit" ends the client.
    */
   @Test
   void addsAndListsASource() throws Exception
   {
      final int port = freePort();
      // Each freePort call gives its own port, one for the client connection and one for the web
      // server.
      Files.writeString(home.resolve("server.cfg"), "jamaseisportnum " + port + "\nwebserverportnum " + freePort() + "\n");
      // Copied from the working directory, so the test must run from the project folder.
      Files.copy(Path.of("streams.cfg"), home.resolve("streams.cfg"));
      Files.createDirectory(home.resolve("version"));
      Files.copy(Path.of("version", "version.dat"), home.resolve("version").resolve("version.dat"));
      final Process server = java("edu.valrotra.epo.jamaseis.server.JamaseisServer").directory(home.toFile())
         .redirectOutput(home.resolve("server.txt").toFile()).start();
      final Path out = home.resolve("out.txt");
      final Process process = java("-DJAMASEIS_TEST=true", "-Duser.home=" + home,
         "-DJAMASEIS_SERVERADDRESSDEFAULT=localhost:" + port, JamaseisClient.class.getName())
         .redirectOutput(out.toFile()).start();
      try
      {
         process.getOutputStream().write("0\nTESTDATA\n\n\n\n\nLOCAL\nlocal\n\n\n\n\n\nN\nlist\nexit\n".getBytes());
         process.getOutputStream().flush();
         // Waits up to 90 seconds; the client must end by itself once it reads exit.
         assertTrue(process.waitFor(90, TimeUnit.SECONDS), "still running");
         assertTrue(Files.readString(out).contains("0 LOCAL TESTDATA"), Files.readString(out));
      }
      finally
      {
         // Both processes are killed even if they have already ended, so no server is left running
         // after the test.
         process.destroyForcibly();
         server.destroyForcibly();
      }
   }
}
