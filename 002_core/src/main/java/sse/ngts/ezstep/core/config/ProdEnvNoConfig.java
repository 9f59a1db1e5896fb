/*
 * Supplies the list of production environment numbers. The list starts with the built-in values
 * "00" to "04". init() can then add more from cfg/ProdEnvNo.ini, one value per line, where each
 * line is trimmed, blank lines are skipped and values already in the list are ignored.
 * getProdEnvNoList() returns the live list.
 */
package sse.ngts.ezstep.core.config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.ini4j.InvalidFileFormatException;

/**
 * 交易平台生产环境号配置文件读取
 */
public class ProdEnvNoConfig {
    private static final Logger log = Logger.getLogger(ProdEnvNoConfig.class);

    private static ProdEnvNoConfig instance = null;

    /**
     * Public and mutable, so the path can be changed before init() is called.
     */
    public static String fileName = "cfg/ProdEnvNo.ini";

    public List<String> prodEnvNoList = new ArrayList<String>();

    public static ProdEnvNoConfig getInstance() {
        if (null == instance) {
            instance = new ProdEnvNoConfig();
        }
        return instance;
    }

    private ProdEnvNoConfig() {
        // These defaults are always present whether or not the file exists or init() is ever
        // called.
        this.prodEnvNoList.add("00");
        this.prodEnvNoList.add("01");
        this.prodEnvNoList.add("02");
        this.prodEnvNoList.add("03");
        this.prodEnvNoList.add("04");
    }

    public void init() throws InvalidFileFormatException, IOException {
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new FileReader(fileName));
            line = "";
        } catch (FileNotFoundException e) {
            // A missing file only logs a warning and leaves the defaults in place.
            log.warn(fileName + " not exists");
            return;
        }
        try {
            while (br.ready()) {
                line = br.readLine();
                if (null == line) {
                    break;
                }
                if (line.trim().equals("")) {
                    continue;
                }
                // The contains check keeps the list free of duplicates. Calling init() twice adds
                // nothing new for an unchanged file.
                if (!prodEnvNoList.contains(line.trim())) {
                    prodEnvNoList.add(line.trim());
                }
            }
        } finally {
            br.close();
        }
    }

    public List<String> getProdEnvNoList() {
        return prodEnvNoList;
    }

}
