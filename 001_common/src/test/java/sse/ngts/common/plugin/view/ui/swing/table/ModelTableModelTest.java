/*
 * Tests ModelTableModel over Item models shown in two columns, the name and value fields. Rows are
 * added by model, and a repeated id is refused unless forced. updateRow replaces the row with the
 * same id. Rows are removed by model, by an unsorted index array, or by an equal object that is a
 * different instance.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import sse.ngts.common.core.model.Model;

public class ModelTableModelTest {

    /** A model with one shown field besides its name. */
    public static class Item extends Model {
        private final String value;

        public Item(String name, String value) {
            setName(name);
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private ModelTableModel<Item> model;

    @Before
    public void setUp() {
        // Display names and field codes pair by position: column 0 shows name, column 1 shows
        // value.
        model = new ModelTableModel<Item>(new ArrayList<Item>(), Arrays.asList("名称", "值"),
                Arrays.asList("name", "value"));
    }

    @Test
    public void addsRowsWithTheModelInTheLastCell() {
        Item a = new Item("a", "1");
        Item b = new Item("b", "2");
        assertTrue(model.addRowModel(a));
        assertTrue(model.addRowModel(b));

        assertEquals(2, model.getRowCount());
        assertEquals(2, model.getColumnCount());
        // Row 1 is b: its name under code "name", its value under "value".
        assertEquals("b", model.getValueAt(1, 0));
        assertEquals("2", model.getValueAt(1, 1));
        assertSame(b, model.getRowObjectModel(1));
        // getRowIndex finds b at the row it was added to.
        assertEquals(1, model.getRowIndex(b));
    }

    @Test
    public void refusesARepeatedIdUnlessAllowed() {
        Item a = new Item("a", "1");
        Item copy = new Item("copy", "1");
        // Only the id is copied and the name differs, so the refusal below comes from the id.
        copy.setId(a.getId());
        model.addRowModel(a);

        assertFalse(model.addRowModel(copy));
        assertEquals(1, model.getRowCount());
        // The true argument lets the repeated id in.
        assertTrue(model.addRowModel(copy, true));
        assertEquals(2, model.getRowCount());
    }

    @Test
    public void updatesTheRowWithTheSameId() {
        Item a = new Item("a", "1");
        Item b = new Item("b", "2");
        model.addRowModel(a);
        model.addRowModel(b);
        Item newA = new Item("a", "7");
        newA.setId(a.getId());

        // newA is found by a's id although it is another object. Both the shown value and the
        // stored model change, and row 1 stays as it was.
        assertTrue(model.updateRow(newA));
        assertEquals("7", model.getValueAt(0, 1));
        assertSame(newA, model.getRowObjectModel(0));
        assertEquals("2", model.getValueAt(1, 1));
    }

    @Test
    public void removesRowsByModelAndByIndex() {
        Item a = new Item("a", "1");
        Item b = new Item("b", "2");
        Item c = new Item("c", "3");
        model.addRowsModels(Arrays.asList(a, b, c));

        assertTrue(model.removeRow(b));
        assertEquals(Arrays.asList(a, c), model.getAllRowsModels());
        // b is gone, so a second removal reports false.
        assertFalse(model.removeRow(b));

        // b is appended, giving a, c, b at 0, 1, 2; removing 0 and 2 must leave c.
        model.addRowModel(b);
        // Unsorted indexes: both rows go, not a shifted one.
        assertTrue(model.removeRows(new int[] { 0, 2 }));
        assertEquals(Arrays.asList(c), model.getAllRowsModels());

        // The same row fetched again: equal id and name, another String instance.
        Item refetched = new Item(new String("c"), "3");
        refetched.setId(c.getId());
        // removeRow matches a stored row that is not the same object as c.
        assertTrue(model.removeRow(refetched));
        assertEquals(0, model.getRowCount());
    }
}
