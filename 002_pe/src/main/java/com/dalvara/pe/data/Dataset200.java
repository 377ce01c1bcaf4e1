/*
 * Defines a 13-field layout of recipient and insurance data, with lengths that sum to 128:
 * 6+6+3+4+2+1+1+50+30+7+12+4+2. Alignment, trimming and editability use the base defaults, so only
 * field 3 is locked. An unknown field number throws in every lookup.
 */
package com.dalvara.pe.data;

public class Dataset200 extends BasicDataset
{

	@Override
	public int getFieldCount()
	{
		return 13;
	}

	/**
	 * Six fields are Numeric (1, 3, 5, 10, 11, 12), including ContractType and the insurance and
	 * person numbers. SubaccountMedic and the rest are Alphanumeric.
	 */
	@Override
	public FieldFormat getFieldFormat(int fieldNumber)
	{
		switch(fieldNumber)
		{
		case 1:
		case 3:
		case 5:
		case 10:
		case 11:
		case 12:
			return FieldFormat.Numeric;
		case 2:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 13:
			return FieldFormat.Alphanumeric;
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

	/**
	 * Fields 6 and 7 are one character each; field 5 is two wide.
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
			return 4;
		case 5:
			return 2;
		case 6:
		case 7:
			return 1;
		case 8:
			return 50;
		case 9:
			return 30;
		case 10:
			return 7;
		case 11:
			return 12;
		case 12:
			return 4;
		case 13:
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
			return "SubaccountMedic";
		case 5:
			return "ContractType";
		case 6:
			return "AttachementAttribute";
		case 7:
			return "SalutationAttribute";
		case 8:
			return "InvoiceRecipient";
		case 9:
			return "Street";
		case 10:
			return "InsuranceCompanyNumber";
		case 11:
			return "InsurantNumber";
		case 12:
			return "PersonNumber";
		case 13:
			return "Reserve";
		}
		throw new RuntimeException("Undefined field number "+fieldNumber);
	}

}
