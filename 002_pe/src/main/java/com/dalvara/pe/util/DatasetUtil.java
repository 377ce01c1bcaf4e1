/*
 * Maps dataset kinds to classes and instances, and fits field values to fixed widths. The two
 * lookups use different keys. getDatasetClass takes a position from 0 to 14, while
 * createNewDatasetObject takes a record code such as 100 or 310. getFormattedFieldValue gets the
 * target width from getCalculatedFieldLen. It then pads the trimmed value by format and alignment,
 * or cuts it.
 */
package com.dalvara.pe.util;

import com.dalvara.pe.data.BasicDataset;
import com.dalvara.pe.data.Dataset000;
import com.dalvara.pe.data.Dataset100;
import com.dalvara.pe.data.Dataset200;
import com.dalvara.pe.data.Dataset300;
import com.dalvara.pe.data.Dataset310;
import com.dalvara.pe.data.Dataset320;
import com.dalvara.pe.data.Dataset400;
import com.dalvara.pe.data.Dataset410;
import com.dalvara.pe.data.Dataset500;
import com.dalvara.pe.data.Dataset600;
import com.dalvara.pe.data.Dataset700;
import com.dalvara.pe.data.Dataset700Special;
import com.dalvara.pe.data.Dataset800;
import com.dalvara.pe.data.Dataset900;
import com.dalvara.pe.data.Dataset990;

public class DatasetUtil {

	/**
	 * Positions 10 and 11 both cover the 700 records, as Dataset700 and Dataset700Special. Any
	 * index outside 0 to 14 returns null instead of throwing.
	 */
	public static Class<? extends BasicDataset> getDatasetClass(int index) {

		switch (index) {
		case 0:
			return Dataset000.class;
		case 1:
			return Dataset100.class;
		case 2:
			return Dataset200.class;
		case 3:
			return Dataset300.class;
		case 4:
			return Dataset310.class;
		case 5:
			return Dataset320.class;
		case 6:
			return Dataset400.class;
		case 7:
			return Dataset410.class;
		case 8:
			return Dataset500.class;
		case 9:
			return Dataset600.class;
		case 10:
			return Dataset700.class;
		case 11:
			return Dataset700Special.class;
		case 12:
			return Dataset800.class;
		case 13:
			return Dataset900.class;
		case 14:
			return Dataset990.class;
		default:
			return null;
		}

	}

	/**
	 * Code 700 always creates Dataset700Special, so no code here yields a plain Dataset700. An
	 * unlisted code, for example 150, throws an Exception.
	 */
	public static BasicDataset createNewDatasetObject(int dataset) throws Exception {

		switch (dataset) {
		case 0:
			return new Dataset000();

		case 100:
			return new Dataset100();
		case 200:
			return new Dataset200();
		case 300:
			return new Dataset300();
		case 310:
			return new Dataset310();
		case 320:
			return new Dataset320();
		case 400:
			return new Dataset400();
		case 410:
			return new Dataset410();
		case 500:
			return new Dataset500();
		case 600:
			return new Dataset600();
		case 700:
			return new Dataset700Special();
		case 800:
			return new Dataset800();
		case 900:
			return new Dataset900();
		case 990:
			return new Dataset990();
		default:
			throw new Exception("Unknown dataset " + dataset + "!");
		}
	}

	public static String getFormattedFieldValue(BasicDataset dataset, String inputValue, int fieldIndex) {

		/*
		 * Bringt den Wert auf die Feldlaenge: je nach Format und Ausrichtung
		 * mit Leerzeichen oder Nullen auffuellen, sonst abschneiden.
		 */

		int fieldLen = getCalculatedFieldLen(dataset.getFieldLength(fieldIndex));

		// Trimming first means surrounding whitespace never counts toward the length.
		StringBuilder builder = new StringBuilder(inputValue.trim());

		int currentLen = builder.length();

		if (currentLen < fieldLen) {

			// Alphanumeric values get spaces, on the right unless the alignment is Right. Numeric
			// values get zeros, on the left unless the alignment is Left. For example, Numeric
			// "42" with width 5 becomes "00042". Other formats are returned short and unpadded.
			switch (dataset.getFieldFormat(fieldIndex)) {
			case Alphanumeric: {

				if (dataset.getFieldAlignment(fieldIndex) == BasicDataset.Alignment.Right) {
					while (builder.length() < fieldLen) {
						builder.insert(0, " ");
					}
				} else {
					while (builder.length() < fieldLen) {
						builder.append(" ");
					}
				}

			}
				break;
			case Numeric:
			case SignedNumeric: {

				if (dataset.getFieldAlignment(fieldIndex) == BasicDataset.Alignment.Left) {
					while (builder.length() < fieldLen) {
						builder.append("0");
					}
				} else {
					while (builder.length() < fieldLen) {
						builder.insert(0, "0");
					}
				}

			}
				break;
			default:
				break;
			}
		} else if (currentLen > fieldLen) {

			// Wert in der Laenge zuschneiden

			builder = new StringBuilder(builder.substring(0, fieldLen));

		}

		return builder.toString();

	}

	public static int getCalculatedFieldLen(float fieldLen) {

		int calculatedFieldLen = 0;

		// Bei Nachkommastellen: Vorkomma- plus Nachkommazahl, z.B. 5.2 ergibt 7
		if (fieldLen % 1 > 0) {
			// The digits after the point are read as a whole integer from the float's text. For
			// example, 5.25 gives 5 plus 25, which is 30, and 5.1 gives 6.
			String leftPart = String.valueOf(fieldLen);
			String rightPart = leftPart.substring(leftPart.indexOf(".") + 1);
			leftPart = leftPart.substring(0, leftPart.indexOf("."));
			calculatedFieldLen += Integer.valueOf(leftPart);
			calculatedFieldLen += Integer.valueOf(rightPart);
		} else {
			// Whole values such as 8.0 convert directly to 8. A negative fraction has a remainder
			// that is not above zero, so it also lands here and is truncated toward zero.
			calculatedFieldLen = (int) fieldLen;
		}

		return calculatedFieldLen;
	}

}
