/*
 * Prints a marker, then appends a fixed string to a named log file through SmbFileUtil.
 */
package com.welneren;

import com.welneren.util.SmbFileUtil;

public class logTestNew
{
    public void testMethod(){
        System.out.println("gogogo************************");
        SmbFileUtil.smbPutAppendFile("smb://fileserver.example/rzptnas/A07/16/",  "dsfsdfdsfdsfdsf", "2019-09-16.log");
    }

}
