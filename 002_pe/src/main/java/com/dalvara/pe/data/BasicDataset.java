/*
 * Holds one record as an array of strings indexed by 1-based field number, while each subclass
 * supplies the field count, length, label and format through the abstract lookups. The constructor
 * sets every field to "" and puts part of the class name into field 3. After that, isFieldEditable
 * reports field 3 as locked and setFieldData ignores writes to it.
 */
package com.dalvara.pe.data;

public abstract class BasicDataset
{
	private String[] data                               = null;
	
	public BasicDataset()
	{
		// getFieldCount runs here, before any subclass constructor body, so an override must
		// return its count without relying on subclass fields.
		data = new String[getFieldCount()];
		for(int i = 0, n = data.length; i < n; ++i)
			data[i] = "";
		final String className = getClass().getSimpleName();
		// Takes characters 7 to 9 of the simple name: "Dataset310" gives "310" and
		// "Dataset700Special" gives "700". A simple name shorter than ten characters throws here.
		data[2] = className.substring(7, 10);
	}
	
	public String getDatasetLabel()
	{
		return getClass().getSimpleName()+"Name";
	}
	
	abstract public int getFieldCount();
	
	abstract public float getFieldLength(int fieldNumber);
	
	abstract public String getFieldLabel(int fieldNumber);
	
	public Alignment getFieldAlignment(int fieldNumber)
	{
		return Alignment.Default;
	}
	
	public boolean isFieldEditable(int fieldNumber)
	{
		if(fieldNumber == 3)
			return false;
		return true;
	}
	
	abstract public FieldFormat getFieldFormat(int fieldNumber);
	
	public boolean canBeTrimmed(int fieldNumber)
	{
		return true;
	}
	
	public String getFieldData(int fieldNumber)
	{
		// Field numbers are 1-based, so 1 reads data[0]; 0 or a number above getFieldCount throws
		// ArrayIndexOutOfBoundsException.
		return data[fieldNumber-1];
	}
	
	public void setFieldData(int fieldNumber, String value)
	{
		// Writes to field 3 are dropped silently, so the value set by the constructor stays.
		if(fieldNumber == 3)
			return;
		data[fieldNumber-1] = value;
	}

	static public enum FieldFormat
	{
		Alphanumeric,
		Numeric,
		SignedNumeric;
	}
	
	static public enum Alignment
	{
		Default,
		Left,
		Right;
	}

}
