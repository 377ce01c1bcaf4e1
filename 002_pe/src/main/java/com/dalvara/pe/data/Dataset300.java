/*
 * Defines a 21-field layout with ten Numeric and eleven Alphanumeric fields and no SignedNumeric
 * field. Fields 6, 7 and 8 are kept from trimming, while alignment and editability use the base
 * defaults. Field 17 has the non-integer length 2.2f, so code that adds or slices by these lengths
 * has to handle float values. An unknown number throws a RuntimeException in each lookup.
 */
package com.dalvara.pe.data;

public class Dataset300 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 21;
	}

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
		case 9:
		case 10:
		case 12:
		case 14:
		case 17:
			return FieldFormat.Numeric;
		case 2:
		case 4:
		case 5:
		case 11:
		case 13:
		case 15:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
			return FieldFormat.Alphanumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Ten fields are a single character wide (9, 10, 11, 13, 15, 18, 19, 20). Field 17 is the only
	 * fractional length here.
	 */
	@Override
	public float getFieldLength(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 2:
		case 7:
		case 8:
			return 6;
		case 3:
		case 12:
		case 14:
		case 16:
			return 3;
		case 4:
			return 30;
		case 5:
			return 40;
		case 6:
			return 8;
		case 9:
		case 10:
		case 11:
		case 13:
		case 15:
		case 18:
		case 19:
		case 20:
			return 1;
		case 17:
			return 2.2f;
		case 21:
			return 2;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Field 16 (Currency) is 3 wide and Alphanumeric, as is field 10 in Dataset000.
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
			return "CountryZipCity";
		case 5:
			return "Subject";
		case 6:
			return "BirthdatePatient";
		case 7:
			return "IntakeDate";
		case 8:
			return "ReleaseDate";
		case 9:
			return "Class";
		case 10:
			return "TextAttribute";
		case 11:
			return "DiscountAttribute";
		case 12:
			return "Days";
		case 13:
			return "InvoiceType";
		case 14:
			return "Percentage";
		case 15:
			return "Sex";
		case 16:
			return "Currency";
		case 17:
			return "SalesTax";
		case 18:
			return "PrintParameter";
		case 19:
			return "PaymentMethod";
		case 20:
			return "EastDisagio";
		case 21:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Returns false for fields 6, 7 and 8, whose labels are BirthdatePatient, IntakeDate and
	 * ReleaseDate; every other number returns true.
	 */
	@Override
	public boolean canBeTrimmed(int fieldNumber)
	{
		if(fieldNumber == 6 || fieldNumber == 7 || fieldNumber == 8)
			return false;
		return true;
	}

}
