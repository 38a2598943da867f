package edu.valrotra.epo.jamaseis.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JamaseisClientTest
{
   @TempDir
   Path home;

   /**
    * At the end of standard input the client exits as "exit" does instead of prompting forever.
    */
   @Test
   void endOfInputExits() throws Exception
   {
      final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
         "-Duser.home=" + home, "-DJAMASEIS_SERVERADDRESSDEFAULT=localhost:1", "-cp",
         System.getProperty("java.class.path"), JamaseisClient.class.getName())
         .redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
      try
      {
         process.getOutputStream().close();
         assertTrue(process.waitFor(60, TimeUnit.SECONDS), "still prompting");
         assertEquals(0, process.exitValue());
      }
      finally
      {
         process.destroyForcibly();
      }
   }
}
