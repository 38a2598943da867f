package edu.valrotra.epo.jamaseis.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilFnsTest
{
   @Test
   void parseIntForms()
   {
      // A device line with blanks and CR around the value, and a StringBuilder.
      assertEquals(-123, UtilFns.parseInt(" -123\r"));
      assertEquals(42, UtilFns.parseInt(new StringBuilder("42\r\n")));
      // Sub-range of a SAC path and a prefixed hex line with trimming.
      assertEquals(1, UtilFns.parseInt("2024/01/02", 5, 7));
      assertEquals(127, UtilFns.parseInt("sc 7f\r", 2, 6, 16, true));
      assertThrows(NumberFormatException.class, () -> UtilFns.parseInt(" \r"));
      assertThrows(NumberFormatException.class, () -> UtilFns.parseInt("112.5"));
      assertThrows(NumberFormatException.class, () -> UtilFns.parseInt("2024/01", 4, 7));
   }

   @Test
   void parseNumberAcceptsDotAndLocaleSeparator()
   {
      assertEquals(1.5, UtilFns.parseNumber("1.5").doubleValue());
      assertEquals(-2.25, UtilFns.parseNumber("-2" + UtilFns.getDecimalSeparator() + "25").doubleValue());
      assertThrows(NumberFormatException.class, () -> UtilFns.parseNumber("1.5x"));
      assertThrows(NumberFormatException.class, () -> UtilFns.parseNumber(""));
      assertNull(UtilFns.parseDouble("abc"));
   }

   @Test
   void escapeRoundTrip()
   {
      final String raw = "asc\rR1\u001B\\x\t\u0000end\n";
      assertEquals("asc\\rR1\\x1B\\\\x\\t\\x00end\\n", UtilFns.escapeText(raw));
      for (EscapeType type : EscapeType.values())
      {
         assertEquals(raw, UtilFns.unescapeText(UtilFns.escapeText(raw, type)), type.name());
      }
      // Typed forms: octal, decimal, unicode, and a letter without digits.
      assertEquals("\r\r\r\rq", UtilFns.unescapeText("\\015\\d13\\u000D\\x0Dq"));
      assertEquals("x!", UtilFns.unescapeText("\\x\\!"));
   }

   @Test
   void canWriteDirResults(@TempDir Path tmp) throws Exception
   {
      final File dir = tmp.resolve("a/b").toFile();
      assertEquals(UtilConstants.DirWriteFailure.NONE, UtilFns.canWriteDir(dir));
      assertTrue(dir.isDirectory());
      final File file = Files.createFile(tmp.resolve("f")).toFile();
      assertEquals(UtilConstants.DirWriteFailure.IS_FILE, UtilFns.canWriteDir(file));
      assertEquals(UtilConstants.DirWriteFailure.CANNOT_CREATE, UtilFns.canWriteDir(new File(file, "sub")));
      assertEquals(UtilConstants.DirWriteFailure.LOW_DISK_SPACE, UtilFns.canWriteDir(dir, Long.MAX_VALUE));
   }

   @Test
   void validateRangeRejectsEndBeforeStart()
   {
      assertDoesNotThrow(() -> UtilFns.validateRange(4, 4));
      assertThrows(RangeException.class, () -> UtilFns.validateRange(5, 4));
      assertThrows(RangeException.class, () -> UtilFns.validateRange(-1, 4));
   }
}
