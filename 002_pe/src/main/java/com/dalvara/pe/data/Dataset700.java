/*
 * Defines a 21-field line-item layout. Four SignedNumeric amounts each follow a one-character
 * Alphanumeric prefix field (9 and 10, 11 and 12, 13 and 14, 15 and 16). Field 6 is right-aligned
 * and field 4 is kept from trimming. Lengths 2.6f, 5.2f and 2.2f are fractional, so totals over
 * this layout are not whole numbers.
 */
package com.dalvara.pe.data;

public class Dataset700 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 21;
	}

	/**
	 * Numeric covers Date, Count, Factor and SalesTax. Every amount field is SignedNumeric, while
	 * its prefix just before it is Alphanumeric.
	 */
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
		case 20:
			return FieldFormat.Numeric;
		case 2:
		case 5:
		case 6:
		case 9:
		case 11:
		case 13:
		case 15:
		case 17:
		case 18:
		case 19:
		case 21:
			return FieldFormat.Alphanumeric;
		case 10:
		case 12:
		case 14:
		case 16:
			return FieldFormat.SignedNumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * All four SignedNumeric amounts share the length 5.2f. Field 17 (Text) is the widest at 40.
	 */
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
		case 11:
		case 13:
		case 15:
			return 1;
		case 6:
			return 7;
		case 7:
		case 18:
			return 4;
		case 8:
			return 2.6f;
		case 10:
		case 12:
		case 14:
		case 16:
			return 5.2f;
		case 17:
			return 40;
		case 19:
			return 5;
		case 20:
			return 2.2f;
		case 21:
			return 2;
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
			return "SingleValuePrefix";
		case 12:
			return "SingleValue";
		case 13:
			return "GeneralExpensesPrefix";
		case 14:
			return "GeneralExpenses";
		case 15:
			return "SpecialExpensesPrefix";
		case 16:
			return "SpecialExpenses";
		case 17:
			return "Text";
		case 18:
			return "TimeOfDay";
		case 19:
			return "ToothDeclaration";
		case 20:
			return "SalesTax";
		case 21:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Only field 6 (CoefficientOfPerformance, length 7) is Right. Every other number falls back to
	 * the base, which returns Default.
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
	 * Field 4 (Date) returns false; all others, in or out of range, return true.
	 */
	@Override
	public boolean canBeTrimmed(int fieldNumber)
	{
		if(fieldNumber==4)
			return false;
		return true;
	}

}
