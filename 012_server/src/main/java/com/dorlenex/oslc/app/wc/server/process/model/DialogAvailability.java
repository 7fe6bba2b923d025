/*
 * Maps the integers 0 to 2 to levels of dialog availability, and decides whether a dialog type is
 * excluded by comparing the integer values of the two enums.
 */
package com.dorlenex.oslc.app.wc.server.process.model;

public enum DialogAvailability
{
	NONE(0), SELECTION_ONLY(1), SELECTION_AND_CREATION(2);
	private final Integer value;

	private DialogAvailability(Integer value)
	{
		this.value = value;
	}

	public Integer getValue()
	{
		return value;
	}

	public static DialogAvailability fromInteger(Integer value)
	{
		for(DialogAvailability dialogContext : DialogAvailability.values()) 
		{
			if(dialogContext.getValue().equals(value)) 
			{
				return dialogContext;
			}
		}
		// Unmatched or null input falls back to the widest level, 2.
		return SELECTION_AND_CREATION;
	}

	public boolean isExcluded(DialogType dialogType) 
	{
		// Example: SELECTION_ONLY (1) against CREATION (2) gives 1 < 2, so it is excluded; ANY (0)
		// is never excluded.
		if(this.getValue()<dialogType.getValue()) 
		{
			return true;
		}
		return false;
	}
}
