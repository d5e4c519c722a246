package com.alnolix.fr.jc3api.concert;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents a Concert P6 command.<br/>
 * In MODE "I" it has a longer private field.
 * <br/>
 * Title: JC3ApiConcertCmdeP6
 * </p>
 * <p>
 * Description: Represents a Concert P6 command
 * </p>
 * 
 */
public class JC3ApiConcertCmdeP6 extends JC3ApiConcertCmde
{
    /** Lists valid MODE-parameters. List type is <String>. */
	protected static final List<String> MODE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        MODE_SUPPORTED.add("0");
        MODE_SUPPORTED.add("1");
        MODE_SUPPORTED.add("C");
        MODE_SUPPORTED.add("I");
	}

    /** Lists valid TYPE-parameters. List type is <String>. */
	protected static final List<String> TYPE_SUPPORTED =
		new ArrayList<String>();
	static
	{
        TYPE_SUPPORTED.add("0");
        TYPE_SUPPORTED.add("1");
        TYPE_SUPPORTED.add("2");
        TYPE_SUPPORTED.add("3");
        TYPE_SUPPORTED.add("A");
	}

	public JC3ApiConcertCmdeP6(String common_field)
	    throws IllegalArgumentException
	{
		super(common_field);
	}

	public JC3ApiConcertCmdeP6(String common_field, byte[] priv_field)
		throws IllegalArgumentException
	{
		super(common_field, priv_field);
	}

    public String getName()
    {
        return "Protocol 6";
    }

    /**
     * Ignored, since this protocol has no field to carry the flag.
     */
    public void setForceAuthorization(boolean b)
    {
        // protocol 6 has no AUTO parameter
    }

	public JC3ApiConcertCmde makeCancelCmde()
	{
		// The copy takes this command's common field and buffer, and only TYPE is changed to "A" to
		// turn it into the cancellation.
		JC3ApiConcertCmdeP6 cancel_cmde =
			new JC3ApiConcertCmdeP6(getCommonField(), getBuffer());
		cancel_cmde.setTYPE("A");
		return cancel_cmde;
	}

	public int getConcertCmdeSize()
	{
		return 16 + getConcertCmdePrivSize();
	}

	public int getConcertCmdePrivSize()
	{
		// MODE "I" needs the longer private field: 16 + 104 = 120 characters in all, against 26 in
		// other modes.
		return MODE_.equals("I") ? 104 : 10;
	}

	public List<String> getMODESupported()
	{
		return MODE_SUPPORTED;
	}

	public List<String> getTYPESupported()
	{
		return TYPE_SUPPORTED;
	}
}
