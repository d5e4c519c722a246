/*
 * Decorates a Connection by randomly flipping bits in the data it writes and reads, simulating
 * transmission errors. doWrite flips a copy, so the caller's buffer stays intact, while doRead
 * flips the received bytes in place, only within the count actually read. numberOfBits decides how
 * many flips a buffer gets from chancePerBit_ and a random draw, and flipBits picks the byte and
 * bit positions. A message with target "bitflip" and action "activate" or "deactivate" toggles
 * active_, and flipping is bypassed while it is false.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.logging.Logger;

public class BitFlipErrorConnection extends ConnectionDecorator
{
  protected static Random rand_ = new Random();

  public final boolean DONT_FLIP_FIRST_BYTE = true;

  protected Logger bitFlipLogger_ = Logger
    .getLogger("com.alnolix.de.jcomm.bitflip");

  private boolean active_;

  private double chancePerBit_;

  public BitFlipErrorConnection(Connection c, double chancePerBit)
    throws CommException
  {
    super(c);

    chancePerBit_ = chancePerBit;
    active_ = true;

    // Odds for the name are capped at 1.0 and shown as their inverse: 0.001 shows "1000", and 0
    // shows "never".
    String msgText = "never";
    double cpb = chancePerBit;
    if (cpb > 1.0) cpb = 1.0;
    if (cpb != 0.0)
    {
      long d = new Double(1.0 / cpb).longValue();
      msgText = "" + d;
    }

    decoratorName_ = "BitFlipErrorConnection ("+getConnectionName() +
               ", " + msgText + ")";

    bitFlipLogger_.finest("BitFlipErrorConnection: Chance per Bit 1:"+msgText);
  }

  public void destroy() throws CommException
  {
    super.destroy();
  }

  protected synchronized void doHandleMessage(String target, String action, 
      ByteBuffer in, ByteBuffer out) throws CommException
  {
    // Messages for other targets return without effect, while an unknown action for "bitflip"
    // raises CommException.
    if(target.compareToIgnoreCase("bitflip") == 0)
    {
      if(action.compareToIgnoreCase("activate") == 0)
      {
        active_ = true;
        return;
      }
      if(action.compareToIgnoreCase("deactivate") == 0)
      {
        active_ = false;
        return;
      }
      
      CommException e = new CommException(getName());
      e.appendInfo("handleMessage(\"" + target + "\", \"" + action + "\", ...)"
        + ": command is invalid (not supported)");
      throw e;
    }
  }

  protected int doWrite(byte[] bytes) throws CommException
  {
    if (!active_) return super.doWrite(bytes);

    byte[] flipped = new byte[bytes.length];
    System.arraycopy(bytes, 0, flipped, 0, bytes.length);

    flipBits(flipped, bytes.length);

    return super.doWrite(flipped);
  }

  protected void doClear() throws CommException
  {
    return;
  }

  protected int doRead(byte[] bytes, int bytesToRead) throws CommException
  {
    if (!active_) return super.doRead(bytes, bytesToRead);

    // Only the nBytesRead bytes actually received are flipped, not bytesToRead.
    int nBytesRead = super.doRead(bytes, bytesToRead);

    flipBits(bytes, nBytesRead);

    return nBytesRead;
  }

  protected synchronized void flipBits(byte[] bytes, int length)
  {
    int flip = numberOfBits(length);

    for (int i = 0; i < flip; i++)
    {
      // Select the byte.
      int byteIdx = rand_.nextInt(length);

      bitFlipLogger_.finer("byte " + byteIdx + " of " + length);

      // Drawing index 0 ends the whole method, so the remaining planned flips are skipped and the
      // first byte is never changed.
      if (byteIdx == 0)
      {
        bitFlipLogger_.finer("wont flip first byte!");
        return;
      }

      // Select the bit index.
      int bitIdx = rand_.nextInt(8);

      bitFlipLogger_.finer("bit " + bitIdx);

      byte backup = bytes[byteIdx];
      // Flip the bit.
      bytes[byteIdx] ^= (1 << bitIdx);
      bitFlipLogger_.info("** BitFlip: [Byte " + byteIdx + ", Bit " + bitIdx
        + "] 0x" + LogUtil.getByteToHexStr(backup) + " --> 0x"
        + LogUtil.getByteToHexStr(bytes[byteIdx]) + " [Flip " + (i + 1) + "/"
        + flip + "]");
    }
  }

  protected synchronized int numberOfBits(int nBytesRead)
  {
    // The expected flip count is v = chance × bits; when v exceeds a uniform r in [0,1), the count
    // is (int)(v·r + 1), otherwise 0. With chance 0.001 and 100 bytes, v = 0.8, so r = 0.5 gives 1
    // flip and r = 0.9 gives none.
    double r = rand_.nextDouble();
    double v = chancePerBit_ * (double) nBytesRead * 8;

    int flip = 0;
    if (v > r)
    {
      // Ensure that flip is greater zero.
      flip = (int) (v * r + 1.0);
    }
    DecimalFormat rFmt = new DecimalFormat("#.00 %");
    DecimalFormat vFmt = new DecimalFormat("0.000");
    String chanceText = "Chance " + rFmt.format(chancePerBit_);
    String rText = ", r=" + rFmt.format(r);
    String vText = ", av:" + vFmt.format(v);
    String fText = ", now:" + vFmt.format(flip);
    String dText = chanceText + rText + vText + fText;

    // Buffers of zero or one byte, and negative counts, get no flips, which also keeps flipBits
    // from calling nextInt with a bound of 0.
    if (nBytesRead <= 1)
    {
      flip = 0; // Don't flip first byte.
    }

    // well .. thats all fault tolerance
    if (flip < 0 || flip > ((double) nBytesRead * 8))
    {
      bitFlipLogger_.warning("Bug in BitFlipErrorConnection, violated: 0 <= "
        + flip + " <= " + (nBytesRead * 8));
    }

    bitFlipLogger_
      .finest("BitFlip: " + flip + " Bits [" + dText + "]");

    return flip;
  }
}
