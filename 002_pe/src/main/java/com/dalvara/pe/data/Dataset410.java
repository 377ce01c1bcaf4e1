/*
 * Defines a 6-field layout whose field 5 is a 98-wide Alphanumeric text. The lengths total
 * 6+6+3+2+98+13 = 128. Field 4 (Identification) is a 2-wide Numeric field, and any other number
 * throws a RuntimeException.
 */
package com.dalvara.pe.data;

public class Dataset410 extends BasicDataset
{
	@Override
	public int getFieldCount()
	{
		return 6;
	}

	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 4:
			return FieldFormat.Numeric;
		case 2:
		case 5:
		case 6:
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
			return 6;
		case 3:
			return 3;
		case 4:
			return 2;
		case 5:
			return 98;
		case 6:
			return 13;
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
			return "Identification";
		case 5:
			return "Text";
		case 6:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

}
