/*
 * Boots the application in a fixed order. It sets up log4j from cfg/log4j.properties, logs host,
 * OS and JVM details, then reads the [app] section of cfg/component.ini to get the application
 * class name and a jar keyword. The keyword goes to the shared Version instance before that
 * instance fetches jar version info. The named class is then loaded by reflection, instantiated,
 * passed to RuntimeManager.setup and started with the command-line arguments. Any failure inside
 * the try block shows a Swing error dialog, is logged, and ends the process with exit status 1.
 */
package sse.ngts.common.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;
import org.ini4j.InvalidFileFormatException;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

import sse.ngts.common.core.framework.Application;
import sse.ngts.common.core.framework.RuntimeManager;

/**
 * App Start Class
 *
 *
 */
public class Main {
    private static final Logger log = Logger.getLogger(Main.class);
    /**
     * Relative path, so it is resolved against the working directory, which printSystemInfo logs
     * as "User dir".
     */
    private static String COMPONENT_FILENAME = "cfg/component.ini";
    
    public static void main(String[] args) {
        new Main().boot(args);
    }
    
    /**
     * App Start 
     * @param args command line arguments passed to the application
     */
    public void boot(String[] args) {
        // init loggers firstly
        LogManager.init("cfg/log4j.properties");
        // Called before the try block, so an exception it does not handle itself is not reported
        // through the startup error dialog.
        printSystemInfo();
        
        try {
            Calendar	cal = Calendar.getInstance();
            
            // Calendar.MONTH is zero-based, hence the +1: a March start reads MONTH as 2 and logs
            // 3.
            log.info("------ App start at " 
                    + cal.get(Calendar.YEAR)+"/"
                    + (cal.get(Calendar.MONTH)+1)+"/"
                    + cal.get(Calendar.DAY_OF_MONTH)+"------");
            
            // Get the configuation of ini file 
            Preferences prefs = new IniPreferences(new Ini(new File(COMPONENT_FILENAME)));

            // Both lookups return null when the key is absent. A null class name makes
            // Class.forName throw NullPointerException, which reaches the Throwable branch below.
            String appClass = prefs.node("app").get("app.class", null);
            String jarKeyword = prefs.node("app").get("app.jar.keyword", null);
            // The keyword is stored on the shared Version instance before the version lookup runs
            // on that same instance.
            Version.getInstance().setJarKeyword(jarKeyword);
            Version.getInstance().fetchJarVersionInfo();
            
            log.info("app.class="+appClass);
            
            ClassLoader cl = ClassLoader.getSystemClassLoader(); 
            // The class path is printed only when the system class loader is a URLClassLoader;
            // on a runtime where it is not, the listing is skipped.
            if (cl instanceof URLClassLoader) {
            for(URL url: ((URLClassLoader)cl).getURLs()){
            	  System.out.println("ClassPath URL:"+url);
            	}
            }
            // The class must have an accessible no-argument constructor and implement Application.
            // Otherwise newInstance or the cast throws, and the Throwable branch reports it.
            Class<?>   app      = Class.forName(appClass);
            
            // Set, config applictaion 
            RuntimeManager.getInstance().setup((Application)app.newInstance());
            // setup must have registered the application before it is started.
            RuntimeManager.getInstance().startApplication(args);
        } catch (InvalidFileFormatException e) {
            // In ini4j, InvalidFileFormatException is a subclass of IOException, so it must be
            // caught before the IOException branch to get its own message.
            JXErrorPane.showDialog(
                    null, 
                    new ErrorInfo("Error", "<html><h3>A InvalidFileFormatException Happened During Startup</h3></html>", e.getMessage(), null, e, Level.SEVERE, new HashMap<String,String>()));
            log.error("boot error", e);
            System.exit(1);
        } catch (IOException e) {
            JXErrorPane.showDialog(
                    null, 
                    new ErrorInfo("Error", "<html><h3>A IOException Happened During Startup</h3></html>", e.getMessage(), null, e, Level.SEVERE, new HashMap<String,String>()));
            log.error("boot error", e);
            System.exit(1);
        } catch (ClassNotFoundException e) {
            JXErrorPane.showDialog(
                    null, 
                    new ErrorInfo("Error", "<html><h3>A ClassNotFoundException Happened During Startup</h3></html>", e.getMessage(), null, e, Level.SEVERE, new HashMap<String,String>()));
            log.error("boot error", e);
            System.exit(1);
        } catch(Throwable e) {
            JXErrorPane.showDialog(
                    null, 
                    new ErrorInfo("Error", "<html><h3>A Runtime Exception Happened During Startup</h3></html>", e.getMessage(), null, e, Level.SEVERE, new HashMap<String,String>()));
            log.error("boot error", e);
            System.exit(1);
        }
    }
    
    /**
     * Show system info to logfile
     */
    public void printSystemInfo(){
        java.net.InetAddress addr;
        // Both stay empty strings when the local host cannot be resolved, so the log lines below
        // still print, with blank values.
        String hostName = "";
        String ip = ""; 
    
        try {
            addr = java.net.InetAddress.getLocalHost();
            hostName = addr.getHostName();
            ip = addr.getHostAddress();
        } catch (UnknownHostException e) {
            log.error("Get local IP has error:",e);
        }
    
        log.info("***************** Hardware and OS information ******************");
        log.info("Local Host Name = " + hostName);
        log.info("Local IP        = " + ip);
        log.info("OS Name         = " + System.getProperty("os.name" ));
        log.info("OS Arch         = " + System.getProperty("os.arch" ));
        log.info("OS Version      = " + System.getProperty("os.version" ));
        log.info("OS Processors   = " + java.lang.Runtime.getRuntime().availableProcessors());
        log.info("Java Vendor     = " + System.getProperty("java.vendor" ));
        log.info("Java Version    = " + System.getProperty("java.version" ));
        log.info("User dir        = " + System.getProperty("user.dir" ));
        log.info("****************************************************************");
    }
}
