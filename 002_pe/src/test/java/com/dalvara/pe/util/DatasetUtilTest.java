package com.dalvara.pe.util;

import static org.junit.Assert.assertEquals;

import com.dalvara.pe.data.BasicDataset;
import com.dalvara.pe.data.Dataset000;
import com.dalvara.pe.data.Dataset700;

import org.junit.Test;

/**
 * The width and padding rules that saving, parsing and exporting rest on.
 */
public class DatasetUtilTest {

    @Test
    public void fractionalWidthsCountIntegerAndDecimalDigits() {
        assertEquals(7, DatasetUtil.getCalculatedFieldLen(5.2f));
        assertEquals(8, DatasetUtil.getCalculatedFieldLen(2.6f));
        assertEquals(4, DatasetUtil.getCalculatedFieldLen(2.2f));
        assertEquals(61, DatasetUtil.getCalculatedFieldLen(61));
    }

    @Test
    public void everyRecordTypeIs128CharactersWide() throws Exception {
        for (int i = 0; i < 15; i++) {
            BasicDataset dataset = DatasetUtil.getDatasetClass(i).getDeclaredConstructor().newInstance();
            int width = 0;
            for (int field = 1; field <= dataset.getFieldCount(); field++) {
                width += DatasetUtil.getCalculatedFieldLen(dataset.getFieldLength(field));
            }
            assertEquals(dataset.getClass().getSimpleName(), 128, width);
        }
    }

    @Test
    public void valuesArePaddedByFormatAndAlignmentOrCut() {
        Dataset700 dataset = new Dataset700();
        // numeric: zeros on the left; signed 5.2: seven digits
        assertEquals("000042", DatasetUtil.getFormattedFieldValue(dataset, " 42 ", 1));
        assertEquals("0012345", DatasetUtil.getFormattedFieldValue(dataset, "12345", 10));
        // alphanumeric: spaces on the right, or on the left where the field is right-aligned
        assertEquals("INV1  ", DatasetUtil.getFormattedFieldValue(dataset, "INV1", 2));
        assertEquals("     12", DatasetUtil.getFormattedFieldValue(dataset, "12", 6));
        // too long: cut to the width
        assertEquals("ABCDEFGHIJ", DatasetUtil.getFormattedFieldValue(new Dataset000(), "ABCDEFGHIJKLMNOP", 9));
    }

    @Test
    public void recordCodesCreateTheirClassesAnd700IsTheShortVariantFirst() throws Exception {
        assertEquals(Dataset000.class, DatasetUtil.createNewDatasetObject(0).getClass());
        assertEquals("Dataset700Special", DatasetUtil.createNewDatasetObject(700).getClass().getSimpleName());
        try {
            DatasetUtil.createNewDatasetObject(150);
            throw new AssertionError("150 is no record type");
        } catch (Exception expected) {
            assertEquals("Unknown dataset 150!", expected.getMessage());
        }
    }
}
