/*
 * Wraps an extension's error together with the call it came from; one static switch, set by
 * showErrorText, decides whether getMessage also names the cause.
 */
package com.jaldania.space_building;

public class GMLException extends RuntimeException
{
	private static boolean show_text = true;

	public GMLException(String where, Throwable error)
	{
		super(where, error);
	}

	public static void showErrorText(boolean show)
	{
		show_text = show;
	}

	@Override
	public String getMessage()
	{
		if(!show_text || getCause() == null) return "GML error in " + super.getMessage();
		return "GML error in " + super.getMessage() + ": " + getCause();
	}
}
