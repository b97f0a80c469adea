/*
 * Plain record of one library file entry, with public fields and no behavior.
 */
package com.obbetia.plugin.parser.jni;

public class SoFileBean {

    public int soFileId;
    public String fileVersion;
    public String fileUrl;
    public String MD5;
    public String remark;
    public int fileSize;
}
