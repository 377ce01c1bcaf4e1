/*
 * Defines an 11-field layout whose first ten fields match Dataset700 in format, length and label,
 * followed by a 79-wide reserve. Its constructor takes characters 7 to 9 of "Dataset700Special",
 * so field 3 gets "700", the same value as in a Dataset700. Field 6 is right-aligned and field 4
 * is kept from trimming, as in Dataset700.
 */
package com.dalvara.pe.data;

public class Dataset700Special extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 11;
	}

	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 4:
		case 7:
		case 8:
			return FieldFormat.Numeric;
		case 2:
		case 5:
		case 6:
		case 9:
		case 11:
			return FieldFormat.Alphanumeric;
		// Amount is the only SignedNumeric field; its one-character prefix is field 9.
		case 10:
			return FieldFormat.SignedNumeric;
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
		case 4:
			return 6;
		case 3:
			return 3;
		case 5:
		case 9:
			return 1;
		case 6:
			return 7;
		case 7:
			return 4;
		case 8:
			return 2.6f;
		case 10:
			return 5.2f;
		case 11:
			return 79;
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
			return "Date";
		case 5:
			return "PositionAttribute";
		case 6:
			return "CoefficientOfPerformance";
		case 7:
			return "Count";
		case 8:
			return "Factor";
		case 9:
			return "AmountPrefix";
		case 10:
			return "Amount";
		case 11:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Field 6 returns Right; the rest return the base Default.
	 */
	@Override
	public Alignment getFieldAlignment(int fieldNumber)
	{
		if(fieldNumber==6)
			return Alignment.Right;
		else
			return super.getFieldAlignment(fieldNumber);
	}

	/**
	 * Only field 4 (Date) stays untrimmed.
	 */
	@Override
	public boolean canBeTrimmed(int fieldNumber)
	{
		if(fieldNumber==4)
			return false;
		return true;
	}

}
