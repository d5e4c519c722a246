package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents a Concert P5 command.
 * <br/>
 * Title: JC3ApiConcertCmdeP5
 * </p>
 * <p>
 * Description: Represents a Concert P5 command
 * </p>
 * 
 */
public class JC3ApiConcertCmdeP5 extends JC3ApiConcertCmde
{
    /** Lists valid MODE-parameters. List type is <String>. */
	protected static final List<String> MODE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        MODE_SUPPORTED.add("0");
        MODE_SUPPORTED.add("C");
        MODE_SUPPORTED.add("5");
        MODE_SUPPORTED.add("9");
	}

    /** Lists valid TYPE-parameters. List type is <String>. */
	protected static final List<String> TYPE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        TYPE_SUPPORTED.add("0");
        TYPE_SUPPORTED.add("1");
        TYPE_SUPPORTED.add("2");
        TYPE_SUPPORTED.add("D");
        TYPE_SUPPORTED.add("F");
	}

	public JC3ApiConcertCmdeP5(String common_field)
	    throws IllegalArgumentException
	{
		super(common_field);
	}

	public JC3ApiConcertCmdeP5(String common_field, byte[] priv_field)
		throws IllegalArgumentException
	{
		super(common_field, priv_field);
	}

    public String getName()
    {
        return "Protocol 5";
    }

    /**
     * Ignored, since this protocol has no field to carry the flag.
     */
    public void setForceAuthorization(boolean b)
    {
        // protocol 5 has no AUTO parameter
    }

	/**
	 * Callers get null here and must check for it before sending a cancellation.
	 */
	public JC3ApiConcertCmde makeCancelCmde()
	{
        // protocol 5 has no cancellation command
        return null;
	}

	/**
	 * The whole command is a 16-character common part plus the private part, so 26 here.
	 */
	public int getConcertCmdeSize()
	{
		return 16 + getConcertCmdePrivSize();
	}

	public int getConcertCmdePrivSize()
	{
		// The private part has a fixed length of 10 in every MODE.
		return 10;
	}

	/**
	 * The shared static list is returned, so a caller that changes it changes it for every
	 * instance.
	 */
	public List<String> getMODESupported()
	{
		return MODE_SUPPORTED;
	}

	public List<String> getTYPESupported()
	{
		return TYPE_SUPPORTED;
	}
}
