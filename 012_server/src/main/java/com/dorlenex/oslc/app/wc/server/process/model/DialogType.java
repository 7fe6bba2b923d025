/*
 * Maps the integers 0 to 2 to the dialog types ANY, SELECTION and CREATION, and fromInteger
 * returns ANY for an unmatched or null value.
 */
package com.dorlenex.oslc.app.wc.server.process.model;

public enum DialogType
{
	ANY(0), SELECTION(1), CREATION(2);
	private final Integer value;

	private DialogType(Integer value)
	{
		this.value = value;
	}

	public Integer getValue()
	{
		return value;
	}

	public static DialogType fromInteger(Integer value)
	{
		for(DialogType dialogContext : DialogType.values()) 
		{
			if(dialogContext.getValue().equals(value)) 
			{
				return dialogContext;
			}
		}
		return ANY;
	}
}
