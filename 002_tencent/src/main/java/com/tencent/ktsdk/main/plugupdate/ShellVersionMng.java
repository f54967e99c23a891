/*
 * Holds the shell's version name and numeric version code as constants.
 */
package com.tencent.ktsdk.main.plugupdate;

/**
 * shell版本名和版本号
 */
public class ShellVersionMng {
    public final static String Shell_Version_name = "2.3.0.8";
    public final static int Shell_Version_Code = 308;
}
