/*
 * Shows a modal Swing dialog for picking a folder or a file and returns the chosen path. It
 * returns null when the user cancels or when reading the selection throws; such failures appear in
 * a JXErrorPane dialog rather than propagating.
 */
package sse.ngts.common.plugin.view.util;

import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

public class FileChooserUtil {
	public static String choosePath(Component parent){
		String path = null;
		FolderChooser chooser = new FolderChooser();
		int returnVal = chooser.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try{
				path = chooser.getSelectedFolder().getPath();
			}catch(Exception ex){
				ErrorInfo ef = new ErrorInfo("Error",
						"<html><h3>所选文件夹有误</h3></html>:",null,null,ex,null,null);
				JXErrorPane.showDialog(null,ef);
				return null;
			}
		}
		return path;
	}
	public static String choosePath(Component parent, String defPath, String ext, final String extDescp)
	{
		String path = null;
		JFileChooser chooser = new JFileChooser();
		// The dialog opens in defPath's parent directory. For null, new File(".") has no parent,
		// so JFileChooser falls back to its default directory.
		chooser.setCurrentDirectory(new File(defPath==null?".":defPath).getParentFile());  
		// Final copy so the anonymous filter can capture it.
		final String fext = ext;
		chooser.setFileFilter(new FileFilter() {  
	        public String getDescription() {  
	            return extDescp;  
	        }  
	  
	        public boolean accept(File f) {  
	            // Directories always pass so the user can navigate; files match by case-sensitive
	            // suffix, e.g. ".xml" accepts "a.xml" but not "a.XML".
	            return f.isDirectory() || f.getAbsolutePath().endsWith(fext);  
	        }  
	    });  
		int returnVal = chooser.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try{
				path = chooser.getSelectedFile().getAbsolutePath();
			}catch(Exception ex){
				ErrorInfo ef = new ErrorInfo("Error",
						"<html><h3>选择文件出错！</h3></html>:",null,null,ex,null,null);
				JXErrorPane.showDialog(null,ef);
				// Callers see the same null as on cancel.
				return null;
			}
		}
		return path;
	}
}
