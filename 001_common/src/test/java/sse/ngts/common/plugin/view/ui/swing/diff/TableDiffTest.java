/*
 * Tests TableDiff and DiffObject on two-column Row models. Rows with a model key pair by key, and
 * the aligned lists get NullObj fillers; rows without one pair by best match, read through
 * rightPair. Each pairing gets a row DiffType and one cell DiffType per column code, and the table
 * gets a type of its own. Throughout, getRowDiff's first argument picks the side, 0 for left and 1
 * for right, and the second picks a row on that side, as the ADD and DEL assertions show.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.plugin.view.ui.swing.diff.DiffObject.DiffType;

public class TableDiffTest {

    /**
     * One column code per cell; cell diffs come in this order, so key is cell 0 and value is cell
     * 1.
     */
    private static final String[] CODES = { "key", "value" };

    /** A row with two columns; keyed rows pair by their key. */
    public static class Row extends Model {
        private final String key;
        private final String value;
        private final boolean keyed;

        public Row(String key, String value, boolean keyed) {
            this.key = key;
            this.value = value;
            this.keyed = keyed;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String getModelKey() {
            // A null key makes TableDiff pair the rows by content instead of by key.
            return keyed ? key : null;
        }
    }

    /**
     * Reads the arguments as key, value pairs: ("a", "1", "b", "2") gives two rows. An odd count
     * fails at i + 1, and no arguments give an empty list.
     */
    private static List<Model> rows(boolean keyed, String... keyValues) {
        List<Model> list = new ArrayList<Model>();
        for (int i = 0; i < keyValues.length; i += 2) {
            list.add(new Row(keyValues[i], keyValues[i + 1], keyed));
        }
        return list;
    }

    private static List<DiffType> cellTypes(RowDiff rowDiff) {
        List<DiffType> types = new ArrayList<DiffType>();
        for (CellDiff cellDiff : rowDiff.getCellDiffs()) {
            types.add(cellDiff.getDiffType());
        }
        return types;
    }

    @Test
    public void keyedRowsPairByKey() {
        TableDiff<Model> diff = new TableDiff<Model>(CODES,
                rows(true, "a", "1", "b", "2", "c", "3"),
                rows(true, "a", "1", "b", "9", "d", "4"));
        diff.doDiff();

        // Aligned: a, b, c | NullObj on the left and a, b, NullObj | d on the right.
        assertEquals(4, diff.getLeftRows().size());
        // Left a, b, c, NullObj against right a, b, NullObj, d; index 2 on the right is the filler
        // facing c, which exists only on the left.
        assertTrue(diff.getRightRows().get(2) instanceof NullObj);

        RowDiff same = diff.getRowDiff(0, 0);
        assertEquals(DiffType.SAME, same.getDiffType());
        assertEquals(Arrays.asList(DiffType.SAME, DiffType.SAME), cellTypes(same));

        RowDiff mod = diff.getRowDiff(0, 1);
        // b holds 2 on the left and 9 on the right: key cell SAME, value cell MOD, row MOD.
        assertEquals(DiffType.MOD, mod.getDiffType());
        assertEquals(Arrays.asList(DiffType.SAME, DiffType.MOD), cellTypes(mod));

        RowDiff del = diff.getRowDiff(0, 2);
        // c has no partner, so the row and every cell are DEL; d below is the mirror case, ADD.
        assertEquals(DiffType.DEL, del.getDiffType());
        assertEquals(Arrays.asList(DiffType.DEL, DiffType.DEL), cellTypes(del));

        RowDiff add = diff.getRowDiff(1, 3);
        assertEquals(DiffType.ADD, add.getDiffType());
        assertEquals(Arrays.asList(DiffType.ADD, DiffType.ADD), cellTypes(add));

        // Mixed row types make the whole table MOD.
        assertEquals(DiffType.MOD, diff.getDiffType());
    }

    @Test
    public void unkeyedRowsPairByBestMatch() {
        TableDiff<Model> diff = new TableDiff<Model>(CODES,
                rows(false, "x", "1", "y", "2"),
                rows(false, "y", "2", "x", "1", "z", "3"));
        diff.doDiff();

        // Left x at 0 pairs with right x at 1, and left y pairs with right y at 0, so row order
        // does not matter.
        assertEquals(1, diff.rightPair(0));
        assertEquals(0, diff.rightPair(1));
        assertEquals(DiffType.SAME, diff.getRowDiff(0, 0).getDiffType());
        // Side 1, row 0 is right y, paired with left y.
        assertEquals(DiffType.SAME, diff.getRowDiff(1, 0).getDiffType());

        RowDiff add = diff.getRowDiff(1, 2);
        assertEquals(-1, add.getLeftRow());
        assertEquals(DiffType.ADD, add.getDiffType());
        assertEquals(Arrays.asList(DiffType.ADD, DiffType.ADD), cellTypes(add));

        // The only change is the added z, yet the table type is MOD, not ADD; the pages case gets
        // ADD with an empty left side.
        assertEquals(DiffType.MOD, diff.getDiffType());
    }

    @Test
    public void unkeyedChangedValueIsModAndMissingRowIsDel() {
        TableDiff<Model> diff = new TableDiff<Model>(CODES,
                rows(false, "x", "1", "y", "2"),
                rows(false, "x", "5"));
        diff.doDiff();

        // Left x with 1 still pairs with right x with 5 despite the changed value, leaving y with
        // no partner.
        RowDiff mod = diff.getRowDiff(0, 0);
        assertEquals(DiffType.MOD, mod.getDiffType());
        assertEquals(Arrays.asList(DiffType.SAME, DiffType.MOD), cellTypes(mod));
        RowDiff del = diff.getRowDiff(0, 1);
        // An unpaired left row reports -1 as its right row.
        assertEquals(-1, del.getRightRow());
        assertEquals(DiffType.DEL, del.getDiffType());
    }

    @Test
    public void diffAgainAfterResetAndNewRows() {
        TableDiff<Model> diff = new TableDiff<Model>(CODES,
                rows(false, "x", "1", "y", "2"),
                rows(false, "x", "1"));
        diff.doDiff();

        // The SAME result after reset shows reset leaves both sides without rows. Setting only the
        // left side then gives DEL, so the right side stays empty.
        diff.reset();
        diff.doDiff();
        assertEquals(DiffType.SAME, diff.getDiffType());

        diff.reset();
        diff.setLeftRows(rows(false, "x", "1"));
        diff.doDiff();
        assertEquals(DiffType.DEL, diff.getDiffType());
    }

    @Test
    public void pagesOfDiffObject() {
        DiffObject<Model> diffObj = new DiffObject<Model>("test");
        // A page holds its name, left rows, right rows and column codes. isDifferent is false
        // while every page is SAME.
        diffObj.addItem("same", rows(true, "a", "1"), rows(true, "a", "1"), CODES);
        assertFalse(diffObj.isDifferent());

        // rows(true) with no pairs gives an empty side: an empty left side makes ADD, an empty
        // right side makes DEL.
        diffObj.addItem("added", rows(true), rows(true, "a", "1"), CODES);
        diffObj.addItem("deleted", rows(false, "a", "1"), rows(false), CODES);
        diffObj.addItem("modified", rows(true, "a", "1"), rows(true, "a", "2"), CODES);

        assertEquals(DiffType.SAME, diffObj.getDiffTypeOfPage("same"));
        assertEquals(DiffType.ADD, diffObj.getDiffTypeOfPage("added"));
        // Page index 2 is "deleted", the third page added.
        assertEquals(DiffType.DEL, diffObj.getDiffTypeOfPage(2));
        assertEquals(DiffType.MOD, diffObj.getDiffTypeOfPage("modified"));
        // The arguments after the page name read as in getRowDiff: side 1, row 0 is the right a
        // with 2.
        assertEquals(DiffType.MOD, diffObj.getRowDiffTypeOfContent("modified", 1, 0));
        // Cell arguments are side, row and cell: left a's key cell is SAME and its value cell is
        // MOD.
        assertEquals(DiffType.SAME, diffObj.getCellDiffTypeOfContent("modified", 0, 0, 0));
        assertEquals(DiffType.MOD, diffObj.getCellDiffTypeOfContent("modified", 0, 0, 1));
        assertTrue(diffObj.isDifferent());
    }
}
