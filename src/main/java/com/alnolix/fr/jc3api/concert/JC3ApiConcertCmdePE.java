package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents a Concert PE command.
 * </p>
 * 
 */
public class JC3ApiConcertCmdePE extends JC3ApiConcertCmde
{
    /** Lists valid MODE-parameters. List type is <String>. */
	protected static final List<String> MODE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        MODE_SUPPORTED.add("0");
        MODE_SUPPORTED.add("1");
        MODE_SUPPORTED.add("C");
	}

    /** Lists valid TYPE-parameters. List type is <String>. */
	protected static final List<String> TYPE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        TYPE_SUPPORTED.add("0");
        TYPE_SUPPORTED.add("1");
        TYPE_SUPPORTED.add("2");
        TYPE_SUPPORTED.add("4");
	}

	public JC3ApiConcertCmdePE(String common_field)
	    throws IllegalArgumentException
	{
		super(common_field);
	}

	public JC3ApiConcertCmdePE(String common_field, byte[] priv_field)
		throws IllegalArgumentException
	{
		super(common_field, priv_field);
	}

    public String getName()
    {
        return "Protocol E";
    }

    public void setForceAuthorization(boolean b)
    {
        // protocol E has no AUTO parameter
    }

	/**
	 * Callers get null here and must check for it before sending a cancellation.
	 */
	public JC3ApiConcertCmde makeCancelCmde()
	{
        // protocol PE has no cancellation command
        return null;
	}

	public int getConcertCmdeSize()
	{
		// 16 common characters plus 10 private ones, so 26.
		return 16 + getConcertCmdePrivSize();
	}

	public int getConcertCmdePrivSize()
	{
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
