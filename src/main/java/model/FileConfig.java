/*
 * Holds a file's name, path and URL under the type tag File; the static limits are 10 MiB and 200
 * MiB in bytes.
 */
package model;

import java.io.Serializable;

public class FileConfig implements Serializable{

	private static int smallFileLimit = 10 * 1024 * 1024; //10M
	private static int largeFileLimit = 200 * 1024 * 1024; //200M

	private String fileName = null;
	private String filePath = null;
	protected String fileUrl = null;
	private String type = "File";
	
	public FileConfig (){
		
	}
}
