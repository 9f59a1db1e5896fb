/*
 * Tests ConfigParty, one named section of text lines. The header is trimmed, keys match
 * case-insensitively, values are trimmed, and comment and blank lines stay in place with no name.
 * Edits keep the line order and the key spelling when the section is written back.
 */
package sse.ngts.common.plugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import sse.ngts.common.plugin.config.ConfigParty.ConfigLine;

public class ConfigPartyTest {

    /**
     * getPartyAsString ends each line with the platform separator, so the expected texts are built
     * with it.
     */
    private static final String LS = System.getProperty("line.separator");

    private static ConfigParty party(String header, String... lines) {
        ConfigParty party = new ConfigParty(header);
        for (String line : lines) {
            party.addLine(line);
        }
        return party;
    }

    @Test
    public void readsKeysCaseInsensitivelyAndTrimsValues() {
        ConfigParty party = party("[oper1]  ", "; operator", "OperCode = 12345000001 ", "GwipCounts=1", "");

        assertEquals("[oper1]", party.getName());
        assertEquals("12345000001", party.getProperty("opercode"));
        assertEquals("1", party.getProperty("GWIPCOUNTS"));
        assertNull(party.getProperty("WanRetry"));
        // The first stored line is the "; operator" comment, which has no key.
        assertNull(party.getLines()[0].getName());
    }

    @Test
    public void updatesRemovesAndWritesBackInOrder() {
        ConfigParty party = party("[oper1]", "OperCode=12345000001", "Gwip1=1.1.1.1", "gwip2=2.2.2.2",
                "DbUser=a", "");

        party.addOrUpd("dbuser", "b");
        party.addOrUpd("WanRetry", "3");
        party.remove("OPERCODE");
        for (ConfigLine line : party.getLinesByPrefix("Gwip")) {
            if (line.getName().endsWith("2")) {
                party.removeLine(line);
            }
        }

        // Traced: OperCode is removed, and gwip2 is found through the case-insensitive prefix
        // "Gwip" and removed. DbUser keeps its spelling with value b. The new WanRetry lands
        // before the trailing blank line, which gives the final LS LS.
        assertEquals("[oper1]" + LS + "Gwip1=1.1.1.1" + LS + "DbUser=b" + LS + "WanRetry=3" + LS + LS,
                party.getPartyAsString());
    }

    @Test
    public void unnamedPartyWritesNoHeader() {
        // An empty header writes no header line, only the lines themselves.
        assertEquals("; head" + LS, party("", "; head").getPartyAsString());
    }
}
