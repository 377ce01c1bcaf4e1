/*
 * Defines a 9-field layout in which field 8 is the only SignedNumeric field and has the fractional
 * length 4.2f. Alignment, trimming and editability use the base defaults. Unknown numbers throw in
 * each lookup.
 */
package com.dalvara.pe.data;

public class Dataset310 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 9;
	}

	/**
	 * Field 4 is Numeric with length 8; field 7, one character wide, is Alphanumeric.
	 */
	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 4:
		case 6:
			return FieldFormat.Numeric;
		case 2:
		case 5:
		case 7:
		case 9:
			return FieldFormat.Alphanumeric;
		case 8:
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
			return 6;
		case 3:
			return 3;
		case 4:
			return 8;
		case 5:
			return 14;
		case 6:
		case 7:
			return 1;
		case 8:
			return 4.2f;
		case 9:
			return 83;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Labels are not unique here: fields 5 and 9 both return "Reserve", so callers must tell
	 * fields apart by number, not by label.
	 */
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
			return "SubMedic";
		case 5:
			return "Reserve";
		case 6:
			return "ParticipationType";
		case 7:
			return "ParticipationPrefix";
		case 8:
			return "ParticipationValue";
		case 9:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

}
