/*
 * Holds one section of an ini file as its header line and its raw lines, so the section can be
 * edited by key and written back with comments, blank lines and order kept. Keys match ignoring
 * case and surrounding spaces. Lookup, update and removal go through findLine, which takes the
 * first match. getPartyAsString rebuilds the text with the platform line separator.
 */
package sse.ngts.common.plugin.config;

import java.util.ArrayList;
import java.util.List;

/**
 * ini 文件中的一段: 段头(如 "[oper1]")和其后直到下一个段头的所有行, 行的顺序保持不变.
 * 文件第一个段头之前的行放在段头为 "" 的段中.
 */
public class ConfigParty {

    /**
     * The platform separator, so a file read with other line endings is written back with this
     * platform's.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final String header;

    private final List<ConfigLine> lines = new ArrayList<ConfigLine>();

    /**
     * @param header 段头行, 文件开头没有段头的部分为 ""
     */
    public ConfigParty(String header) {
        this.header = header;
    }

    /**
     * @return 去掉首尾空白的段头, 如 "[System]"
     */
    public String getName() {
        // The header is kept raw for output and trimmed only here.
        return header.trim();
    }

    /**
     * 在段尾增加一行原文.
     */
    public void addLine(String line) {
        lines.add(new ConfigLine(line));
    }

    public ConfigLine[] getLines() {
        // A new array, so adding or removing entries in it leaves the section unchanged.
        return lines.toArray(new ConfigLine[lines.size()]);
    }

    /**
     * @param key 键, 不区分大小写
     * @return 第一个同名键的值(去掉首尾空白), 没有时为 null
     */
    public String getProperty(String key) {
        ConfigLine line = findLine(key);
        return line == null ? null : line.getValue();
    }

    /**
     * 修改第一个同名键的值; 没有该键时在最后一个键行之后增加 "key=value".
     */
    public void addOrUpd(String key, String value) {
        ConfigLine line = findLine(key);
        if (line != null) {
            line.setValue(value);
            return;
        }
        // The new line goes just after the last key line, ahead of trailing blank or comment
        // lines, and first when there are no key lines. Example: lines "a=1", "", ";x" put the new
        // key at index 1.
        int pos = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getName() != null) {
                pos = i + 1;
            }
        }
        // The key is written as given, untrimmed.
        lines.add(pos, new ConfigLine(key + "=" + (value == null ? "" : value)));
    }

    /**
     * 删除该键的所有行, 键不区分大小写.
     */
    public void remove(String key) {
        ConfigLine line;
        // Loops because findLine returns only the first match. Removal by object works because
        // ConfigLine keeps identity equality.
        while ((line = findLine(key)) != null) {
            lines.remove(line);
        }
    }

    /**
     * @return 键以 prefix 开头(不区分大小写)的行; 返回的是新列表, 遍历时可以 removeLine
     */
    public List<ConfigLine> getLinesByPrefix(String prefix) {
        List<ConfigLine> result = new ArrayList<ConfigLine>();
        for (ConfigLine line : lines) {
            // An empty prefix matches every key line.
            if (line.getName() != null && line.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
                result.add(line);
            }
        }
        return result;
    }

    public void removeLine(ConfigLine line) {
        lines.remove(line);
    }

    /**
     * @return 本段的文件内容: 段头(为 "" 时省略)和各行, 每行以行分隔符结尾
     */
    public String getPartyAsString() {
        StringBuilder sb = new StringBuilder();
        // A blank header writes no header line, so the lines before the first header come out as
        // they were read.
        if (getName().length() > 0) {
            sb.append(header).append(LINE_SEPARATOR);
        }
        for (ConfigLine line : lines) {
            sb.append(line.getText()).append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    private ConfigLine findLine(String key) {
        for (ConfigLine line : lines) {
            // Both sides are trimmed, so " Port " matches the line "port = 1".
            if (line.getName() != null && line.getName().equalsIgnoreCase(key.trim())) {
                return line;
            }
        }
        return null;
    }

    /**
     * 段中的一行. 含 '=' 的行是 "键=值", 其他行(空行、注释)原样保留.
     */
    public static class ConfigLine {
        private String text;

        private ConfigLine(String text) {
            this.text = text;
        }

        /**
         * @return 键(去掉首尾空白), 不含 '=' 的行为 null
         */
        public String getName() {
            // Split at the first '=', so a value may itself contain '='.
            int pos = text.indexOf('=');
            return pos < 0 ? null : text.substring(0, pos).trim();
        }

        /**
         * @return 值(去掉首尾空白), 不含 '=' 的行为 null
         */
        private String getValue() {
            int pos = text.indexOf('=');
            return pos < 0 ? null : text.substring(pos + 1).trim();
        }

        /**
         * 替换值, 键保持原样; null 写为空值.
         */
        private void setValue(String value) {
            // Keeps everything up to and including '=', so spaces before '=' stay and spaces after
            // it are lost: "a = 1" set to 2 becomes "a =2". Only lines found by findLine, which
            // contain '=', reach here.
            text = text.substring(0, text.indexOf('=') + 1) + (value == null ? "" : value);
        }

        /**
         * @return 该行的原文
         */
        private String getText() {
            return text;
        }
    }
}
