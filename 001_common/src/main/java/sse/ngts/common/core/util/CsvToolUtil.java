package sse.ngts.common.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * CSV file helpers: choose a file to save, write rows as CSV.
 */
public class CsvToolUtil {

    private CsvToolUtil() {
    }

    /**
     * Asks the user for a file to save to. ".csv" is added when the name lacks it.
     *
     * @return the chosen file's path, null when cancelled
     */
    public static String getFileName() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("CSV文件(*.csv)", "csv"));
        // Shown with no parent window, so the dialog is centered on the screen.
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        String fileName = chooser.getSelectedFile().getAbsolutePath();
        // The check ignores case, so "a.CSV" stays as it is, while "a.txt" becomes "a.txt.csv".
        if (!fileName.toLowerCase().endsWith(".csv")) {
            fileName = fileName + ".csv";
        }
        return fileName;
    }

    /**
     * Writes the rows as CSV lines, UTF-8 with a byte order mark at the start of a new file (so
     * that spreadsheet programs read Chinese text). A cell holding a comma, quote or line break is
     * quoted; null cells and null rows are written empty.
     *
     * @param data the rows
     * @param fileName the file to write
     * @param append true to add to the end of the file, false to replace it
     */
    public static void print(List<List<?>> data, String fileName, boolean append) throws IOException {
        File file = new File(fileName);
        // Appending to a missing or empty file counts as new, so the mark is written once, at the
        // very start of the file.
        boolean newFile = !append || file.length() == 0;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append),
                StandardCharsets.UTF_8)) {
            if (newFile) {
                // U+FEFF is written in UTF-8 as the three bytes EF BB BF.
                out.write('\uFEFF');
            }
            for (List<?> row : data) {
                if (row != null) {
                    for (int i = 0; i < row.size(); i++) {
                        if (i > 0) {
                            out.write(',');
                        }
                        out.write(toCsvCell(row.get(i)));
                    }
                }
                // CRLF line ends; a null row still writes an empty line.
                out.write("\r\n");
            }
        }
    }

    private static String toCsvCell(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            // Quotes are doubled inside a quoted cell: a"b becomes "a""b".
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
