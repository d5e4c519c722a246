/*
 * Adds two four-character flag fields to the PE command, DELAI at offset 26 and AUTO at offset 30,
 * each written and read as a boolean through formatBoolean and parseBoolean. Both constructors set
 * both flags to false after the parent constructor runs, even when a private field is passed in,
 * and setForceAuthorization drives AUTO.
 */
package com.alnolix.fr.jc3api.concert;

/**
 * <p>
 * This class represents a Concert PE command with additional DELAI and AUTO fields.
 * </p>
 * 
 */
public class JC3ApiConcertCmdePEext extends JC3ApiConcertCmdePE
{
	public JC3ApiConcertCmdePEext(String common_field)
			throws IllegalArgumentException
	{
		super(common_field);
		setExtFieldsDefaults();
	}

	public JC3ApiConcertCmdePEext(String common_field, byte[] priv_field)
		throws IllegalArgumentException
	{
		super(common_field, priv_field);
		setExtFieldsDefaults();
	}

	public String getName()
	{
		return "Protocol E+";
	}

	public int getConcertCmdeSize()
	{
		// The 8 extra characters are the two 4-character fields, giving 16 + 10 + 8 = 34, which is
		// where AUTO (30 plus 4) ends.
		return super.getConcertCmdeSize() + 8;
	}

	public void setForceAuthorization(boolean b)
	{
		setAUTOBoolean(b);
	}

	private void setExtFieldsDefaults()
	{
		setDELAIBoolean(false);
		setAUTOBoolean(false);
	}

	/**
	 * Keeps only the first character of field, then "01" and the flag digit, so formatBoolean("B",
	 * true) gives "B011"; an empty field makes substring throw.
	 */
	protected static String formatBoolean(String field, boolean value)
	{
		return field.substring(0,1) + "01" + (value?"1":"0");
	}
	/**
	 * True only for a four-character value whose last character is "1", e.g. "A011"; null or any
	 * other length reads as false.
	 */
	protected static boolean parseBoolean(String field)
	{
		if (field!= null &&
				field.length() == 4)
			return field.substring(3,4).equals("1");
		else
			return false;
	}

    public void setDELAI(String v)
    {
        setField(v, 26, 4);
    }
    public String getDELAI()
    {
        return getField(26, 4);
    }
    public void setDELAIBoolean(boolean b)
    {
        setDELAI(formatBoolean("A", b));
    }
    public boolean getDELAIBoolean()
    {
        return parseBoolean(getDELAI());
    }

    public void setAUTO(String v)
    {
        setField(v, 30, 4);
    }
    public String getAUTO()
    {
        return getField(30, 4);
    }
    public void setAUTOBoolean(boolean b)
    {
        setAUTO(formatBoolean("B", b));
    }
    public boolean getAUTOBoolean()
    {
        return parseBoolean(getAUTO());
    }
}
