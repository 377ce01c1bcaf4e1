/*
 * Defines an 11-field record layout by mapping each field number to a format, a length and a
 * label. Fields 6 and 7 are kept from trimming; alignment and editability use the base defaults.
 * Any lookup with an unknown number throws a RuntimeException that names the number. The lengths
 * add up to 128: 6+6+3+11+12+6+4+6+10+3+61.
 */
package com.dalvara.pe.data;

public class Dataset000 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 11;
	}

	/**
	 * Fields 1, 3, 6, 7 and 8 are Numeric and the other six are Alphanumeric; no field here is
	 * SignedNumeric.
	 */
	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 6:
		case 7:
		case 8:
			return FieldFormat.Numeric;
		case 2:
		case 4:
		case 5:
		case 9:
		case 10:
		case 11:
			return FieldFormat.Alphanumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	@Override
	public float getFieldLength(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 2:
		case 6:
		case 8:
			return 6;
		case 3:
		case 10:
			return 3;
		case 4:
			return 11;
		case 5:
			return 12;
		case 7:
			return 4;
		case 9:
			return 10;
		case 11:
			return 61;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	@Override
	public String getFieldLabel(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
			return "MembershipNumber";
		case 2:
			return "InvoiceNumber";
		case 3:
			return "RecordType";
		case 4:
			return "VolumeName";
		case 5:
			return "FileName";
		case 6:
			return "CreationDate";
		case 7:
			return "CreationTime";
		case 8:
			return "Version";
		case 9:
			return "Computer";
		case 10:
			return "Currency";
		case 11:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Only fields 6 and 7 (CreationDate, CreationTime) return false. Every other number returns
	 * true, including numbers outside 1 to 11, since nothing here checks the range.
	 */
	@Override
	public boolean canBeTrimmed(int fieldNumber)
	{
		if(fieldNumber == 6 || fieldNumber == 7)
			return false;
		return true;
	}

}
