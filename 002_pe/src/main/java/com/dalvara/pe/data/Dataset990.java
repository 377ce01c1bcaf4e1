/*
 * Describes the six fixed-width fields of the summary record 990. Each method maps the same
 * 1-based field number to one property: its format, its label key or its width. Any number outside
 * 1 to 6 throws a RuntimeException, so the three switches and the field count must be kept in
 * step.
 */
package com.dalvara.pe.data;

/**
 * Datensatz 990 (Summe)
 */
public class Dataset990 extends BasicDataset {

	/*
	 * (non-Javadoc)
	 * @see com.dalvara.pe.data.BasicDataset#getFieldCount()
	 */
	
	@Override
	public int getFieldCount() {
		// This count bounds the field numbers 1 to 6 that the switches below accept. Adding a
		// field needs a matching case in all three methods.
		return 6;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalvara.pe.data.BasicDataset#getFieldFormat(int)
	 */
	
	@Override
	public FieldFormat getFieldFormat(int fieldNumber) {
		switch (fieldNumber) {
			case 1:
				return FieldFormat.Numeric;
			case 2:
				return FieldFormat.Alphanumeric;
			case 3:
				return FieldFormat.Numeric;
			case 4:
				return FieldFormat.Numeric;
			case 5:
				return FieldFormat.Numeric;
			case 6:
				return FieldFormat.Alphanumeric;

			default:
				throw new RuntimeException("Undefined field number " + fieldNumber);
		} // switch
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalvara.pe.data.BasicDataset#getFieldLabel(int)
	 */
	
	@Override
	public String getFieldLabel(int fieldNumber) {
		// These strings are keys, not display text. A table model, for example, passes them to the
		// application's label lookup to get the column header.
		switch (fieldNumber) {
			case 1:
				return "MembershipNumber";
			case 2:
				return "InvoiceNumber";
			case 3:
				return "RecordType";
			case 4:
				return "RecordAmountInFile";
			case 5:
				return "InvoiceAmountInFile";
			case 6:
				return "Reserve";

			default:
				throw new RuntimeException("Undefined field number " + fieldNumber);
		} // switch
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalvara.pe.data.BasicDataset#getFieldLength(int)
	 */
	
	@Override
	public float getFieldLength(int fieldNumber) {
		// The widths add up to 6+6+3+6+6+101 = 128 characters per record. The return type is
		// float, but every width here is a whole number.
		switch (fieldNumber) {
			case 1:
				return 6;
			case 2:
				return 6;
			case 3:
				return 3;
			case 4:
				return 6;
			case 5:
				return 6;
			case 6:
				return 101;

			default:
				throw new RuntimeException("Undefined field number " + fieldNumber);
		} // switch
	}

}
