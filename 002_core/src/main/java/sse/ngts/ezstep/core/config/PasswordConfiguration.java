/*
 * Keeps the passwords for each PBU account and for the shared public-data database in an encrypted
 * text file, cfg/security.dat. Each line holds three comma-separated values (user key,
 * trading-counter password, database password), and each value is encrypted on its own with
 * SecurityMan. The singleton loads the file into hashPwd once. synchronize() then copies those
 * passwords onto PbuConfig objects and the public-data connection, and keeps the list it was
 * given. update() and updatePubdataPassword() change one entry and call save(), which rewrites the
 * whole file from that list plus the PUB_KEY entry. synchronize() must run before save() can write
 * anything.
 */
package sse.ngts.ezstep.core.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.security.SecurityMan;
import sse.ngts.ezstep.core.model.PbuConfig;

/**
 *
 * 说明：PBU账号的密码配置文件 <br>
 * 内容：用户名, 交易柜台密码, 数据库密码 <br>
 */
public class PasswordConfiguration {

    private static final Logger log = Logger.getLogger(PasswordConfiguration.class);

    private List<PbuConfig> beans;

    /**
     * Decrypted passwords indexed by user key. The key is getMemberId() + getTraderId() for a PBU,
     * or PUB_KEY for the public-data database, and every method builds it the same way so lookups
     * match.
     */
    private Map<String, PasswordPair> hashPwd = new HashMap<String, PasswordPair>();

    /**
     * Relative path, so it is resolved against the process working directory; loadpwd() and save()
     * both use it.
     */
    private String pwdfileName = "cfg/security.dat";

    /**
     * Cached instance, filled lazily by getInstance().
     */
    private static PasswordConfiguration pc = null;

    /**
     * Reserved user key for the public-data database entry, which is stored in the same file as
     * the PBU entries.
     */
    private static final String PUB_KEY = "PUBLICDB";

    /**
     * 获得实例
     */
    public static synchronized PasswordConfiguration getInstance() {
        // If construction throws, the error is logged, pc stays null and null is returned. The
        // next call tries to load again.
        if (pc == null) {
            try {
                pc = new PasswordConfiguration();
            } catch (Throwable e) {
                log.fatal("Unable to load the PasswordConfiguration file: " + e.getMessage());
            }
        }
        return pc;
    }

    /**
     * 构造函数
     */
    private PasswordConfiguration() throws IOException {
        // The file is read once here; later file changes are not picked up while the instance is
        // alive.
        loadpwd();
    }

    /**
     * 加载密码文件
     */
    private void loadpwd() throws IOException {

        BufferedReader br = null;
        String line;
        int index = 0;

        try {
            // A missing file is not an error: the map stays empty and every account is treated as
            // having no stored password.
            br = new BufferedReader(new FileReader(pwdfileName));
            line = "";
        } catch (FileNotFoundException e) {
            // 密码文件不存在则无密码
            return;
        }

        // Each line is parsed on its own, so one bad line is logged and skipped without stopping
        // the rest.
        while (br.ready()) {
            try {
                line = br.readLine();
                if (null == line) {
                    break;
                }
                index++;
                /* 解析字符串，以逗号(,)分割字段 */
                int bePos = line.indexOf(",");
                // Splits at the first two commas only. For "u,p,d", bePos is 1 and dbPos is 3,
                // giving "u", "p" and "d", and anything after the second comma goes into the
                // database password. A line with fewer than two commas makes substring throw, and
                // the catch below handles it.
                int dbPos = line.indexOf(",", bePos + 1);
                String username = line.substring(0, bePos).trim(); // 加密后的用户名
                String localPwd = line.substring(bePos + 1, dbPos).trim();
                String localDBPwd = line.substring(dbPos + 1).trim();

                // All three fields are decrypted, so the map key is the plain user key, matching
                // the keys built from PbuConfig.
                username = SecurityMan.getInstance().decrypt(username).toString().trim();
                localPwd = SecurityMan.getInstance().decrypt(localPwd).toString().trim();
                localDBPwd = SecurityMan.getInstance().decrypt(localDBPwd).toString().trim();

                // If two lines decrypt to the same user key, the later line replaces the earlier
                // one.
                hashPwd.put(username, new PasswordPair(username, localPwd, localDBPwd));
            } catch (Throwable e) {
                // index is counted before parsing, so it is the 1-based number of the line that
                // failed.
                log.error("密码读取失败 PBU序号：" + index);
            }
        }
        br.close();
    }

    /**
     * 保存密码文件
     */
    public void save() throws IOException {
        // beans is set only by synchronize(). Until then, or with an empty list, nothing is
        // written and the existing file is left as it is.
        if (beans == null || beans.size() <= 0) {
            return;
        }
        // Opens in overwrite mode. Entries for PBUs that are not in beans (other than PUB_KEY) are
        // dropped from the file, although they stay in hashPwd.
        FileWriter fw = new FileWriter(pwdfileName, false);
        try {
            for (int i = 0; i < beans.size(); i++) {
                // Each PBU in beans produces exactly one line, in list order.
                String username = beans.get(i).getMemberId() + beans.get(i).getTraderId();

                // 没有密码记录的PBU写入空密码
                if (!hashPwd.containsKey(username)) {
                    // A PBU with no stored entry gets empty passwords both in the map and in the
                    // file, so later lookups find an entry.
                    hashPwd.put(username, new PasswordPair(username, "", ""));
                }

                PasswordPair pwdPair = hashPwd.get(username);
                fw.write(pwdPair.toString());
            }
            // The public-data line is always written last, with empty passwords if none was ever
            // set.
            if (!hashPwd.containsKey(PUB_KEY)) {
                hashPwd.put(PUB_KEY, new PasswordPair(PUB_KEY, "", ""));
            }
            PasswordPair pubPwdPair = hashPwd.get(PUB_KEY);
            fw.write(pubPwdPair.toString());
            fw.flush();
        } catch (IOException ie) {
            throw ie;
        } finally {
            fw.close();
        }
    }

    /**
     * 更新PbuConfig对应的PBU密码
     * 
     * @param cb
     */
    public void update(PbuConfig cb) throws IOException {
        // Nothing is stored or saved when cb or its broker connection is null, because the
        // database password comes from that connection.
        if (cb == null) {
            return;
        }

        if (null == cb.getBrokerConn()) {
            return;
        }
        // The new pair replaces any existing one and the whole file is rewritten right away, so an
        // IOException from save() reaches the caller.
        String username = cb.getMemberId() + cb.getTraderId();
        if (hashPwd.containsKey(username)) {
            hashPwd.remove(username);
        }
        hashPwd.put(username, new PasswordPair(username, cb.getPassword(), cb.getBrokerConn().getPassword()));
        save();
    }

    /**
     * 公共数据配置密码修改
     */
    public void updatePubdataPassword() throws IOException {
        // Without a public-data connection there is no database password to store, so the map and
        // the file are left unchanged.
        if (PbuConfigManager.getInstance().getPubDataDbConnection() == null) {
            return;
        }
        if (hashPwd.containsKey(PUB_KEY)) {
            hashPwd.remove(PUB_KEY);
        }
        // The public-data entry has no trading-counter password, so only the database password
        // slot is filled.
        hashPwd.put(PUB_KEY,
                new PasswordPair(PUB_KEY, "", PbuConfigManager.getInstance().getPubDataDbConnection().getPassword()));
        save();
    }

    /**
     * 同步PbuConfig对象数组中的密码项
     * 
     * @param beans
     */
    public void synchronize(List<PbuConfig> beans) {
        // The list is kept for save(), so later calls to update() write exactly these PBUs.
        this.beans = beans;
        PasswordPair pwdPair;

        for (int i = 0; i < beans.size(); i++) {
            String username = beans.get(i).getMemberId() + beans.get(i).getTraderId();
            // PBUs with no stored entry keep whatever passwords they already carry.
            if (hashPwd.containsKey(username)) {
                pwdPair = hashPwd.get(username);
                beans.get(i).setPassword(pwdPair.getLocalPwd());
                // A PBU without a broker connection has no DB password to set.
                if (beans.get(i).getBrokerConn() != null)
                    beans.get(i).getBrokerConn().setPassword(pwdPair.getLocalDBPwd());
            }
        }
        // 公共数据DB连接配置密码设置
        if (PbuConfigManager.getInstance().getPubDataDbConnection() == null) {
            return;
        }
        // Copies only the database password onto the shared public-data connection; the counter
        // password slot is unused for PUB_KEY.
        if (hashPwd.containsKey(PUB_KEY)) {
            pwdPair = hashPwd.get(PUB_KEY);
            PbuConfigManager.getInstance().getPubDataDbConnection().setPassword(pwdPair.getLocalDBPwd());
        }

    }

    /**
     * 产生security.dat，辅助功能。
     * 
     * @param pbus
     * @param csPassword
     * @param dbPassword
     */
    public static void generateSecurityDat(List<String> pbus, String csPassword, String dbPassword) {
        BufferedWriter bw = null;

        try {
            // A standalone helper that overwrites cfg/security.dat and does not touch any loaded
            // instance, so a cached pc keeps its old map.
            bw = new BufferedWriter(new FileWriter("cfg/security.dat"));
            for (String pbu : pbus) {
                // Each user key is the given PBU followed by "000001", and every PBU gets the same
                // two passwords.
                PasswordPair pp = new PasswordPair(pbu + "000001", csPassword, dbPassword);
                bw.write(pp.toString());
            }
            // 公共资料库密码信息
            PasswordPair pubDataPP = new PasswordPair(PUB_KEY, "", dbPassword);
            bw.write(pubDataPP.toString());
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the file was fully
            // written.
            log.error(e, e);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                log.error(e, e);
            }
        }
    }

    /**
     * 用户名及其交易柜台密码、数据库密码，输出时加密
     */
    private static class PasswordPair {
        /**
         * Holds one plain-text record. Values are encrypted only when toString() builds the file
         * line.
         */
        private String username = "";
        private String localPwd = "";
        private String localDBPwd = "";

        /**
         * 构造函数
         * 
         * @param username
         * @param localPwd
         * @param localDBPwd
         */
        public PasswordPair(String username, String localPwd, String localDBPwd) {
            this.username = username;
            this.localPwd = localPwd;
            this.localDBPwd = localDBPwd;
        }

        public String getLocalPwd() {
            return localPwd;
        }

        /**
         * 数据库密码
         */
        public String getLocalDBPwd() {
            return localDBPwd;
        }

        @Override
        public String toString() {
            String encryptedUsername = "";
            String encryptedPwd = "";
            String encryptedDBPwd = "";
            // Encrypting each field separately keeps the commas as plain separators that loadpwd()
            // can split on.
            try {
                encryptedUsername = SecurityMan.getInstance().encrypt(username).toString().trim();
                encryptedPwd = SecurityMan.getInstance().encrypt(localPwd).toString().trim();
                encryptedDBPwd = SecurityMan.getInstance().encrypt(localDBPwd).toString().trim();
            } catch (Exception e) {
                // On any encryption failure the record becomes an empty string, so save() writes
                // no line for it and that entry is missing on the next load.
                return "";
            }

            // The platform line separator ends every record, which is what readLine() splits on
            // when the file is read back.
            String ls = System.getProperty("line.separator");

            return encryptedUsername + "," + encryptedPwd + "," + encryptedDBPwd + ls;
        }
    }

}
