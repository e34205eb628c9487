package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class HistoricalRecord 
{
	/**
	 * The activity component.
	 */
	public final ComponentName componentName;
	/**
	 * The choice time stamp.
	 */
	public final long time;
	/**
	 * The activity weight.
	 */
	public final float weight;
	public HistoricalRecord(ComponentName componentName, long time, float weight)
	{
		this.componentName = componentName;
		this.time = time;
		this.weight = weight;
	}
	/**
	 * Creates a {@link HistoricalRecord} based on {@link String} components.<br>
	 * This creates an identical object to the {@link ComponentName} constructed record
	 * where {@code componentName} was gotten from {@code componentString} via {@link ComponentName#unflattenFromString(String)}.
	 * 
	 * @param componentString
	 * @param time
	 * @param weight
	 */
	public HistoricalRecord(String componentString, long time, float weight)
	{
		// A string that unflattenFromString cannot parse leaves componentName null, which equals
		// and hashCode accept.
		this(ComponentName.unflattenFromString(componentString), time, weight);
	}
	@Override
	public boolean equals(Object obj) 
	{
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;

		HistoricalRecord other = (HistoricalRecord) obj;
		if(componentName == null) 
		{
			if(other.componentName != null) return false;
		} else if(!componentName.equals(other.componentName)) return false;

		if(time != other.time) return false;
		// Weights compare by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f, matching
		// hashCode.
		if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;

		return true;
	}
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
		// Folds the 64-bit time into an int by xor of its two halves.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(componentName);
		builder.append("; time:").append(time);
		// BigDecimal prints the exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
	
}
