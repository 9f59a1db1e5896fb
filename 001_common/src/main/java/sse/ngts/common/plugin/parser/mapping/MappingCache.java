/*
 * Single instance, created when the class loads, that finds the mapping directory under a parser
 * directory on the class path. setParserDir must be called before init, because init joins
 * parserDir with "mapping/"; if parserDir is unset, the lookup is for "nullmapping/". init only
 * logs where the directory was found, or that it was not found.
 */
package sse.ngts.common.plugin.parser.mapping;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 映射文件缓存. 映射文件放在类路径上解析目录的 mapping/ 下.
 */
public class MappingCache {

    private static final Logger log = Logger.getLogger(MappingCache.class);

    private static final MappingCache instance = new MappingCache();

    private String parserDir;

    private MappingCache() {
    }

    public static MappingCache getInstance() {
        return instance;
    }

    /**
     * @param parserDir 类路径上的解析目录, 以 "/" 结尾, 如 "sse/ngts/ezstep/plugin/parser/"
     */
    public void setParserDir(String parserDir) {
        this.parserDir = parserDir;
    }

    /**
     * 查找解析目录下的映射文件; 没有时只记日志.
     */
    public void init() {
        URL url = MappingCache.class.getClassLoader().getResource(parserDir + "mapping/");
        if (url == null) {
            log.info("No mapping files in " + parserDir + "mapping/");
        } else {
            log.info("Mapping files in " + url);
        }
    }
}
