/*
 * Defines a 12-field layout of installment and bank data, with lengths that sum to 128:
 * 6+6+3+30+1+1+4+8+8+10+27+24. Alignment, trimming and editability use the base defaults, so only
 * field 3 is locked. Unknown numbers throw a RuntimeException.
 */
package com.dalvara.pe.data;

public class Dataset320 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 12;
	}

	/**
	 * RatesValue, FirstRateDate, BankCode and AccountNumber are Numeric, while FileNumber and the
	 * two one-character rate fields are Alphanumeric.
	 */
	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
			return FieldFormat.Numeric;
		case 2:
		case 4:
		case 5:
		case 6:
		case 11:
		case 12:
			return FieldFormat.Alphanumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Field 11 (AlternativeAccountHolder) is 27 wide; field 12 takes the remaining 24.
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
			return 30;
		case 5:
		case 6:
			return 1;
		case 7:
			return 4;
		case 8:
		case 9:
			return 8;
		case 10:
			return 10;
		case 11:
			return 27;
		case 12:
			return 24;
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
			return "FileNumber";
		case 5:
			return "RatesAgreement";
		case 6:
			return "RatesType";
		case 7:
			return "RatesValue";
		case 8:
			return "FirstRateDate";
		case 9:
			return "BankCode";
		case 10:
			return "AccountNumber";
		case 11:
			return "AlternativeAccountHolder";
		case 12:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

}
