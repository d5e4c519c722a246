/*
 * Creates StackTraceElement objects with a chosen class, file, method name and line number by
 * editing the serialized bytes of a real frame and reading them back. The static initializer
 * captures a template frame, serializes it, checks the round trip and finds where the line number
 * sits. newStackTraceElement then copies those bytes, patches the line number, swaps each name's
 * writeUTF encoding and deserializes the result. parseStackTraceString turns printed "at ..."
 * lines into such elements, and appendStack joins two frame arrays, rejecting the result if any
 * frame lacks data.
 */
package com.alnolix.de.jbase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.logging.Logger;

public class StackTraceTool
{
  /**
   * Frame whose class, file and method names serve as the search patterns for every replacement.
   */
  private static StackTraceElement TEMPLATE;

  /**
   * Serialized form of TEMPLATE; it is never modified, and each new element starts from a copy of
   * it.
   */
  private static byte[] TEMPLATE_BYTES;

  /**
   * Index of the low two bytes of the big-endian line number int inside TEMPLATE_BYTES, valid only
   * for the unmodified template layout.
   */
  private static int LINE_NUMBER_OFFSET;

  static
  {
    try
    {
      TEMPLATE = StackTraceElementTemplate.methodTemplate();
      ByteArrayOutputStream tba = new ByteArrayOutputStream();
      ObjectOutputStream tbo = new ObjectOutputStream(tba);
      tbo.writeObject(TEMPLATE);
      tbo.close();
      TEMPLATE_BYTES = tba.toByteArray();

      // Verify.
      ObjectInputStream tbi = new ObjectInputStream(new ByteArrayInputStream(
        TEMPLATE_BYTES));
      if (!TEMPLATE.equals(tbi.readObject()))
        throw new IllegalStateException("Unable to verify template");

      // The line number is patched at the byte position located in the layout produced above.
      LINE_NUMBER_OFFSET = findLineNumberOffset();
    }
    catch (Throwable t)
    {
      // Any failure here, including a template that does not survive the round trip, leaves the
      // class unusable.
      throw new ExceptionInInitializerError(t);
    }
  }

  private StackTraceTool()
  {
  }

  public static StackTraceElement newStackTraceElement(String cn, String fn,
    int ln, String mn, boolean examine)
  {
    int length = TEMPLATE_BYTES.length;
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++)
      bytes[i] = TEMPLATE_BYTES[i];

    // The line number is patched first because LINE_NUMBER_OFFSET refers to the template's layout,
    // and the name replacements below change the array length.
    replaceLineNumber(bytes, ln);
    // Each replace swaps the first occurrence of the template value's writeUTF encoding (two-byte
    // length plus characters) for the new value's encoding, so the length prefix changes along
    // with the text; a missing pattern raises IllegalStateException, which is not caught here.
    bytes = replace(bytes, TEMPLATE.getClassName(), cn);
    bytes = replace(bytes, TEMPLATE.getFileName(), fn);
    bytes = replace(bytes, TEMPLATE.getMethodName(), mn);
    try
    {
      // Deserialization failures are printed and turned into a null result instead of being
      // thrown.
      StackTraceElement ste = (StackTraceElement) new ObjectInputStream(
        new ByteArrayInputStream(bytes)).readObject();
      return ste;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return null;
    }
  }

  public static StackTraceElement[] appendStack(
    StackTraceElement[] oldFramesArray, StackTraceElement[] incFramesArray,
    Logger lgr)
  {
    // Holds oldFramesArray followed by incFramesArray; lengths 2 and 3 give five frames, with the
    // incoming ones at indices 2 to 4.
    StackTraceElement[] newFramesArray = new StackTraceElement[oldFramesArray.length
        + incFramesArray.length];
    System
      .arraycopy(oldFramesArray, 0, newFramesArray, 0, oldFramesArray.length);
    System.arraycopy(incFramesArray, 0, newFramesArray, oldFramesArray.length,
      incFramesArray.length);

    String error = null;
    // Checking stops at the first bad frame: a null element, a null class, file or method name, or
    // line number 0 makes the caller get null, and only that frame is logged.
    for (int i = 0; i < newFramesArray.length && error == null; ++i)
    {
      if (newFramesArray[i] == null)
        error = "new[" + i + "] == null";
      else if (newFramesArray[i].getClassName() == null)
        error = "new[" + i + "].getClassName() == null";
      else if (newFramesArray[i].getFileName() == null)
        error = "new[" + i + "].getFileName() == null";
      else if (newFramesArray[i].getLineNumber() == 0)
        error = "new[" + i + "].getLineNumber() == 0";
      else if (newFramesArray[i].getMethodName() == null)
        error = "new[" + i + "].getMethodName() == null";

      if (lgr != null && error != null)
        lgr.finer("Error[" + i + "]: " + error);
    }
    if (error != null)
      return null;
    else
      return newFramesArray;
  }

  /**
   * Only lines that start with "at " after trimming are read; other lines and frames that fail
   * validation are logged and skipped, and null comes back for null input or when no frame
   * survives.
   */
  public static StackTraceElement[] parseStackTraceString(String stteStr,
    Logger lgr)
  {
    if (stteStr == null) return null;

    Vector stteArrayList = new Vector();
    String[] stteArray = stteStr.split("\n");

    for (int i = 0; i < stteArray.length; ++i)
    {
      String stteData = stteArray[i].trim();

      if (stteData.startsWith("at "))
      {
        // Remove the leading "at ".
        stteData = stteData.replaceFirst("^at ", "");

        // Interpretation of special cases according Throwable.printStackTrace().
        stteData = stteData.replaceFirst("Native Method", "NativeCode:1");
        stteData = stteData.replaceFirst("Unknown Source", "UnknownSource:1");

        // Split up by the parentheses and the colon.
        final String delim = "[(:)]";
        // "com.x.Foo.bar(Foo.java:42)" splits into "com.x.Foo.bar", "Foo.java" and "42", since
        // String.split drops the trailing empty token after ")"; a frame without a line number,
        // such as "(Foo.java)", gives two tokens and is rejected.
        String[] parsed = stteData.split(delim);

        if (parsed.length == 3)
        {
          String classNameMethodName = parsed[0];

          String className = "";
          String methodName = "";
          int ld = classNameMethodName.lastIndexOf(".");
          // The last dot separates class from method; no dot, a dot at index 0 or 1, or a trailing
          // dot leaves both names empty, and the check below then rejects the frame.
          if (ld <= 1 || ld >= classNameMethodName.length() - 1)
          {
            if (lgr != null) lgr.finer("c/m `" + classNameMethodName + "': ld = "
              + ld);
          }
          else
          {
            try
            {
              className = classNameMethodName.substring(0, ld);
              methodName = classNameMethodName.substring(ld + 1,
                classNameMethodName.length());
            }
            catch (IndexOutOfBoundsException e)
            {
              if (lgr != null) lgr.finer("c/m `" + classNameMethodName + "': " + e);
            }
          }

          String fileName = parsed[1];

          // Stays 0 when parsing fails, so the frame fails the lineNumber > 0 test.
          int lineNumber = 0;
          try
          {
            lineNumber = Integer.parseInt(parsed[2]);
          }
          catch (NumberFormatException e)
          {
            if (lgr != null) lgr.finer("LineNo `" + parsed[2] + "': " + e);
          }

          if (lgr != null)
            lgr.finest("Got frame[" + i + "]: " //
              + "cn = `" + className + "'" //
              + ", mn = `" + methodName + "'" //
              + ", fn = `" + fileName + "'" //
              + ":" + lineNumber //
            );

          if (lineNumber > 0 && className.length() > 0
            && methodName.length() > 0 && fileName.length() > 0)
          {
            StackTraceElement stte = StackTraceTool.newStackTraceElement(
              className, //
              fileName, //
              lineNumber, //
              methodName, //
              true //
            );
  
            stteArrayList.add(stte);
          }
          else
          {
            if (lgr != null) lgr.finer("non verified after successful parsing of `"
              + stteData + "'");
          }
        }
        else
        {
          if (lgr != null) lgr.finer("Tokenizing failed of `" + stteData + "'");
        }
      }
      else
      {
        if (lgr != null) lgr.finer("Skipping non-trace line `" + stteData + "'");
      }
    }

    // The list is non-empty here, so toArray returns an array of exactly its size.
    if (stteArrayList.size() > 0)
      return (StackTraceElement[]) stteArrayList
        .toArray(new StackTraceElement[1]);
    else
      return null;
  }

  /**
   * Writes only the low 16 bits, big-endian, into the two bytes at the offset, and the upper two
   * bytes keep the template's value; 60000 (0xEA60) becomes 0xEA then 0x60.
   */
  private static void replaceLineNumber(byte[] rslt, int ln)
  {
    int lo = LINE_NUMBER_OFFSET;
    rslt[lo] = (byte) ((ln >> 8) & 0xff);
    rslt[lo + 1] = (byte) (ln & 0xff);
  }

  /**
   * The result grows or shrinks by the difference of the encoded sizes; replacing "methodTemplate"
   * (16 encoded bytes) with "run" (5 bytes) makes it 11 bytes shorter.
   */
  private static byte[] replace(byte[] data, String pattern, String with)
  {
    int index = startOf(data, getUTF(pattern));
    if (index < 0)
    {
      dumpBytes(data);
      throw new IllegalStateException(pattern + " not found in "
        + new String(data));
    }
    if (index + sizeOf(pattern) > data.length)
    {
      dumpBytes(data);
      throw new IllegalStateException(index + " not found correctly.");
    }
    byte rslt[] = new byte[data.length + (sizeOf(with) - sizeOf(pattern))];
    int offs = 0;
    for (int i = 0; i < index; i++)
      rslt[offs++] = data[i];
    for (int i = 0; i < sizeOf(with); i++)
      rslt[offs++] = getUTF(with)[i];
    for (int i = (index + sizeOf(pattern)); i < data.length; i++)
      rslt[offs++] = data[i];
    return rslt;
  }

  /**
   * Returns the start index of the first match of pattern in data, or -1. Patterns here come from
   * getUTF and are at least two bytes long, so pattern[0] always exists.
   */
  private static int startOf(byte[] data, byte[] pattern)
  {
    int pi = 0;
    int matched = 0;
    while (pi < data.length)
    {
      if (data[pi] != pattern[matched])
      {
        // Restart matching behind the mismatching byte.
        pi++;
        matched = 0;
        continue;
      }
      pi++;
      matched++;
      if (matched >= pattern.length)
        return pi - pattern.length;
    }
    return -1;
  }

  private static int sizeOf(String utf)
  {
    // Includes the two-byte length prefix written by writeUTF.
    return getUTF(utf).length;
  }

  private static byte[] getUTF(String utf)
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // writeUTF fails for a string whose modified UTF-8 form exceeds 65535 bytes, and that
      // IOException surfaces as a RuntimeException.
      dos.writeUTF(utf);
      dos.close();
      return baos.toByteArray();
    }
    catch (IOException eio)
    {
      throw new RuntimeException(eio);
    }
  }

  public static void main(String[] args)
  {
    dumpBytes(TEMPLATE_BYTES);
    System.out.println(newStackTraceElement("ClassName", "FileName.java", 42,
      "methodName", true));
    System.out.println(newStackTraceElement("X", "Y", 0, "Z", true));
    System.out.println("5");
    System.out.println(newStackTraceElement(
      "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLong"
        + "X",
      "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLong"
        + "Y", 60000,
      "ReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyReallyLong"
        + "Z", true));
  }

  private static void dumpBytes(byte[] ba)
  {
  }

  // Offset of the line number within the serialized template, located by its value and confirmed
  // by a patched round trip.
  private static int findLineNumberOffset()
  {
    // A four-byte big-endian match of the line number could also occur elsewhere in the stream, so
    // each candidate is confirmed by patching it and deserializing.
    int ln = TEMPLATE.getLineNumber();
    int probe = (ln & ~0xffff) | ((ln & 0xffff) ^ 1);
    for (int i = 0; i + 4 <= TEMPLATE_BYTES.length; i++)
    {
      if (TEMPLATE_BYTES[i] != (byte) (ln >> 24)
        || TEMPLATE_BYTES[i + 1] != (byte) (ln >> 16)
        || TEMPLATE_BYTES[i + 2] != (byte) (ln >> 8)
        || TEMPLATE_BYTES[i + 3] != (byte) ln)
        continue;
      byte[] bytes = TEMPLATE_BYTES.clone();
      bytes[i + 3] = (byte) probe;
      try
      {
        StackTraceElement ste = (StackTraceElement) new ObjectInputStream(
          new ByteArrayInputStream(bytes)).readObject();
        // A candidate counts only if the line number became the probe while the class and method
        // names survived; candidates that throw are ignored. i + 2 points at the low 16-bit half
        // that replaceLineNumber writes.
        if (ste.getLineNumber() == probe
          && TEMPLATE.getClassName().equals(ste.getClassName())
          && TEMPLATE.getMethodName().equals(ste.getMethodName()))
          return i + 2;
      }
      catch (Exception e)
      {
      }
    }
    throw new IllegalStateException("Unable to locate line number in template");
  }

  private final static class StackTraceElementTemplate
  {
    /**
     * Returns the top frame of a fresh Throwable's stack, normally this method's own frame.
     */
    private static StackTraceElement methodTemplate()
    {
      StackTraceElement[] ste = new Throwable().getStackTrace();
      return ste[0];
    }
  }
}
