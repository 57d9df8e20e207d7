package com.mirerix.edu.dataserver.result.common;

/**
 * Metadata of one uploaded file; mD5 is kept as the server's string.
 */
public class UploadFileResult {


    /**
     * filePath : /file/1/2018/6/27
     * fileName : 474844f2610d4cd9b2b91b891ccf6c93
     * contentLength : 37528
     * contentType : audio/mp3
     * fileExtension : .mp3
     * mD5 : 0x8D5DC7B8997D6C4
     * id : 377
     */

    public String url;
    public String filePath;
    public String fileName;
    public int contentLength;
    public String contentType;
    public String fileExtension;
    public String mD5;
    public int id;
}
