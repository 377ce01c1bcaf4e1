/*
 * Defines a 15-field totals layout. Five SignedNumeric sums, each 6.2f long, follow a
 * one-character Alphanumeric prefix field (4 and 5, 6 and 7, 8 and 9, 10 and 11, 12 and 13). Field
 * 14 is a 5-wide Numeric DatasetCount, and field 15 is a 63-wide reserve. Alignment, trimming and
 * editability use the base defaults.
 */
package com.dalvara.pe.data;

public class Dataset900 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 15;
	}

	/**
	 * Odd fields 5 to 13 are SignedNumeric and even fields 4 to 12 are their Alphanumeric
	 * prefixes.
	 */
	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 14:
			return FieldFormat.Numeric;
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
		case 12:
		case 15:
			return FieldFormat.Alphanumeric;
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
			return FieldFormat.SignedNumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Each prefix is one character and each sum is 6.2f.
	 */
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
		case 6:
		case 8:
		case 10:
		case 12:
			return 1;
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
			return 6.2f;
		case 14:
			return 5;
		case 15:
			return 63;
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
			return "SumChargePrefix";
		case 5:
			return "SumCharge";
		case 6:
			return "SumGeneralExpensesPrefix";
		case 7:
			return "SumGeneralExpenses";
		case 8:
			return "SumSpecialExpensesPrefix";
		case 9:
			return "SumSpecialExpenses";
		case 10:
			return "DepositPrefix";
		case 11:
			return "Deposit";
		case 12:
			return "AbatementPrefix";
		case 13:
			return "Abatement";
		case 14:
			return "DatasetCount";
		case 15:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

}
