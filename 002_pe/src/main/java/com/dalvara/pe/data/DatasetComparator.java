package com.dalvara.pe.data;

import java.util.Comparator;

/**
 * Vergleich Erfassungsdatensätze
 */
public class DatasetComparator implements Comparator<BasicDataset> {

	@Override
	public int compare(BasicDataset dataset1, BasicDataset dataset2) {
		// Compares only fields 1 to 3 as strings, so records differing only in fields 4 to 6 count
		// as equal.
		int result = 0;
		
		// Feld 1-3
		for (int i = 1; i < 4; i++) {
			// Vergleich der Daten
			result = dataset1.getFieldData(i).compareTo(dataset2.getFieldData(i));
			// The first differing field decides; a null field value throws.
			if (result != 0) return result;
		} // for i
		
		// Felder 1-3 sind identisch
		return result;
	}
}
