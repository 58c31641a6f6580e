/*
 * Static helpers for reading, copying, creating and deleting local files, plus a bitmap saver and
 * an extension-to-MIME-type lookup. Reading is layered: readFile decodes what readFileBytes
 * collects, and readFileBytes drains the stream that getFileInputStream opens, so a path that
 * cannot be opened yields null all the way up. copyFile, copyAllDirectory and saveBitmapToFile
 * call createFile to make target files, and copyAllDirectory calls itself once per child entry.
 * Most failures are logged through LogUtil and reported as null, false or an empty string rather
 * than thrown. No state is shared between calls.
 */
package com.melderia.doctoronline.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.util.ByteArrayBuffer;

public class FileUtil {
	/**
	 * Log tag passed to LogUtil.e by the read, stream and copy methods; createFile and createDir
	 * log without it.
	 */
	public static final String tag = "FileUtil";

    /**
     * 读取一个文件的内容，返回一个字符串
     * 
     * @param filepath
     *            文件路径
     * @param mContext
     *            上下文
     * @return 文件内容，读取失败时为 null
     */
    public static String readFile(String filepath, Context mContext) {
        String string = null;
        // A null array means the file could not be opened, and the result then stays null;
        // otherwise the bytes are decoded with the platform default charset, as no charset is
        // given.
        byte[] databytes = FileUtil
                .readFileBytes(filepath, mContext);
        if (databytes != null) {
            string = new String(databytes);
        }
        return string;
    }
    
    /**
     * 读取一个文件的内容，返回字节数组
     *
     * @param filepath
     *            文件路径
     * @param mContext
     *            上下文
     * @return 文件内容，文件无法打开时为 null
     */
    public static byte[] readFileBytes(String filepath, Context mContext) {
        byte[] bytes = null;
        InputStream inputStream = FileUtil.getFileInputStream(
                filepath, mContext);

        if (inputStream != null) {

            // Reads in 1 KB chunks into a growable buffer that starts at one chunk's size; for a
            // 2500-byte file the loop appends 1024, 1024 and 452 bytes, then read returns -1.
            byte[] data = new byte[1024];
            int received_length = 0;
            ByteArrayBuffer buf = new ByteArrayBuffer(data.length);
            try {
                while ((received_length = inputStream.read(data)) != -1) {
                    buf.append(data, 0, received_length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(tag, "readFileBytes(): " + e.getMessage());
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.e(tag, "readFileBytes(): " + e.getMessage());
                }
            }
            // Runs after the stream is closed, including after a read error, so a read that fails
            // partway returns the bytes gathered so far rather than null.
            bytes = buf.toByteArray();
        }



        return bytes;

    }
    /**
     * 读入文件流
     * 
     * @param filename
     *            文件路径，比如 /abc.xml
     * @param mContext
     *            上下文
     * @return InputStream
     */
    public static InputStream getFileInputStream(String filename,
                                                 Context mContext) {
        InputStream in = null;

        // Null or empty paths return null without touching the file system; the check below
        // returns null the same way for missing files and directories.
        if (filename == null || filename.length() == 0) {
            return in;
        }

        // Opening can still fail, for example on an unreadable file; that FileNotFoundException is
        // an IOException, so it is logged and the result stays null.
        try {
            File file = new File(filename);
            if (file.exists() && !file.isDirectory()) {
                    in = new FileInputStream(file);
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(tag, "getFileInputStream(): " + e.getMessage());
        }

        // The caller owns the returned stream and must close it, as readFileBytes does in its
        // finally block.
        return in;
    }
    /**
     * 复制文件
     * 
     * @param sourceFile
     *            file 源文件
     * @param destFile
     *            file 目标路径
     * @return 是否复制成功；目标文件不存在时只创建空文件并返回 false
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        boolean copySuccess = true;

        if (sourceFile == null || destFile == null || !sourceFile.exists()
                || sourceFile.isDirectory()) {
            return false;
        }

        if (!destFile.exists()) {
            FileUtil.createFile(destFile.getAbsolutePath());
            return false;
        }

        FileOutputStream fosto = null;
        FileInputStream fosfrom = null;
        FileChannel file_chananel_to = null;
        FileChannel file_chananel_from = null;
        try {
            // Opening the output stream truncates any existing content of destFile before copying
            // starts.
            fosto = new FileOutputStream(destFile);
            file_chananel_to = fosto.getChannel();
            fosfrom = new FileInputStream(sourceFile);
            file_chananel_from = fosfrom.getChannel();
            // Copies through a 100 KB heap buffer with positional read and write, so neither
            // channel's own position moves and offset tracks both; for a 250 KB source the loop
            // moves 102400, 102400 and 51200 bytes, then a read at the end returns -1.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
            int offset = 0;
            int read = 0;
            while ((read = file_chananel_from.read(buffer, offset)) > 0) {
                // flip sets the limit to the bytes just read so write sends exactly those, and
                // clear readies the buffer for the next read.
                buffer.flip();
                file_chananel_to.write(buffer, offset);
                offset += read;
                buffer.clear();
            }
        } catch (Exception e) {
            // Any failure while opening or copying marks the copy failed, and the destination may
            // then hold only part of the source.
            copySuccess = false;
            e.printStackTrace();
            LogUtil.e(tag, "copyFile(): " + e.getMessage());

        } finally {
            // Each channel is closed before its stream, and the two close blocks are separate so
            // an error closing the output still lets the input be closed.
            try {
                if (file_chananel_to != null) {
                    file_chananel_to.close();
                    fosto.close();
                }
            } catch (IOException e) {
                LogUtil.e(tag, "copyFile(): " + e.getMessage());
            }
            try {
                if (file_chananel_from != null) {
                    file_chananel_from.close();
                    fosfrom.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(tag, "copyFile(): " + e.getMessage());
            }

        }
        return copySuccess;
    }
    
    /**
     * 复制文件夹
     * @param oldpath 源路径
     * @param newpath 目标路径
     * @param mContext 上下文
     */
    public static void copyAllDirectory(String oldpath, String newpath,Context mContext) {
		// Recursive copy: a path that cannot be listed, such as a plain file, is copied byte for
		// byte; otherwise the directory is recreated, empty or not, and each child copied under the
		// same name.
		if(oldpath==null||newpath==null) return;

        File f = new File(oldpath);// 读入原文件
        String[] tempList = null;
        try {
            tempList = f.list();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "copyAllDirectory(): " + e.getMessage());

        }
        // File.list returns null for a path that is not a directory or cannot be read, which
        // selects this byte-copy branch.
        if (tempList == null) {
            try {
                File newfile = new File(newpath);
                if (!newfile.exists()) {
                    FileUtil.createFile(newpath);
                }
                // A source that does not exist also reaches this branch; opening it throws, which
                // is logged and leaves the empty target created above.
                InputStream inStream = new FileInputStream(f); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newfile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
            } catch (Exception e) {
                LogUtil.e(tag, "copyAllDirectory(): " + e.getMessage());
            }
            return;
        }
        // mkdirs also creates missing parents, so newpath may be several levels deep; an empty
        // source directory ends here with only the directory made.
        File newdir = new File(newpath + "/");
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
        int sz = tempList.length;
        for (int i = 0; i < sz; i++) {
            String t = tempList[i];
            String eachoidpath = oldpath + "/" + t;
            String neweachoidpath = newpath + "/" + t;
            FileUtil.copyAllDirectory(eachoidpath, neweachoidpath, mContext);
        }
    }
    /**
     * Creates an empty file at fileName if absent and returns its File whether or not creation
     * worked. For an existing directory, mkdirs and createNewFile change nothing. When
     * createNewFile throws, commonly because the parent directory is missing, the parent chain is
     * made and creation retried once; a path with no parent makes getParentFile null, and that
     * error is only logged.
     */
    public static File createFile(String fileName) {
        File mFile = new File(fileName);
        try {
            if (mFile.isDirectory()) {
                mFile.mkdirs();
            }
            mFile.createNewFile();
        } catch (Exception e) {
            try {
                mFile.getParentFile().mkdirs();
                mFile.createNewFile();
            } catch (Exception e2) {
                LogUtil.e(e2.getMessage());
                e2.printStackTrace();
            }
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return mFile;
    }
    /**
     * Makes fileName a directory: an existing regular file at that path is deleted first, then
     * mkdirs creates it along with any missing parents. If that throws, it falls back to making
     * the parents and an empty file at the path. The File is returned whatever the outcome.
     */
    public static File createDir(String fileName) {
        File mFile = new File(fileName);
        try {
            if (mFile.exists() && mFile.isFile()) {
                mFile.delete();
                mFile.mkdirs();
            } else if (!mFile.exists()) {
                mFile.mkdirs();
            }

        } catch (Exception e) {
            try {
                mFile.getParentFile().mkdirs();
                mFile.createNewFile();
            } catch (Exception e2) {
                LogUtil.e(e2.getMessage());
                e2.printStackTrace();
            }
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return mFile;
    }
    /**
     * Writes the bitmap as PNG, where the quality of 100 has no effect because PNG is lossless,
     * into a file made by createFile; returns the compress result, or false for a null bitmap, a
     * blank name or a stream error.
     */
    public static boolean saveBitmapToFile(Bitmap mBitmap,String fileName) {
        FileOutputStream fos = null;
        File file = null;
        if (mBitmap == null || fileName == null || fileName.trim().length()==0) {
            return false;
        }
        file = FileUtil.createFile(fileName);

        try {
            fos = new FileOutputStream(file);
            boolean bo = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return bo;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * A null path is not accepted here, since new File(null) throws a NullPointerException.
     */
    public static boolean deleteFileRecursively(String mFileName) {
		return FileUtil.deleteFileRecursively(new File(mFileName));
    }
    /**
     * 递归删除文件
     *
     * @param mFile 要删除的文件或目录
     * @return 是否全部删除成功
     */
    public static boolean deleteFileRecursively(File mFile) {
        // A null or missing target counts as already deleted and returns true.
        if (mFile == null || !mFile.exists())
            return true;
        // Results are ANDed, so one failed delete makes the whole call false while the remaining
        // entries are still attempted.
        boolean result = true;

        if (mFile.isFile()) {
            result &= mFile.delete();
        }

        if (mFile.isDirectory()) {
            File[] childFile = mFile.listFiles();
            // listFiles gives null when the directory cannot be listed; then, as for an empty
            // directory, only the directory itself is deleted, which returns false if it still
            // holds entries.
            if (childFile == null || childFile.length == 0) {
                result &= mFile.delete();
                return result;
            }
            for (File f : childFile) {
                result &= FileUtil.deleteFileRecursively(f);
            }
            result &= mFile.delete();
        }
        return result;
    }
    
    public static String readFileByLines(String filePath) {
        return readFileByLines(new File(filePath));
    }
    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     *
     * @param mFile
     */
    public static String readFileByLines(File mFile) {
        // Null, missing, zero-length and directory inputs all yield an empty string, the same
        // result as an empty file.
        if (mFile == null || !mFile.exists() || 0 == mFile.length()|| mFile.isDirectory())
            return "";
        BufferedReader reader = null;
        String content = "";
        try {
            reader = new BufferedReader(new FileReader(mFile));
            String tempString = null;

            // readLine strips each line terminator and a CRLF is appended after every line,
            // including the last, so "a\nb" comes back as "a\r\nb\r\n".
            while ((tempString = reader.readLine()) != null) {
                content += tempString + "\r\n";
            }

        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
            }

        }
        // Read and close errors are swallowed without logging, so a failure returns whatever lines
        // were gathered before it.
        return content;
    }
    /**
     * Maps the text after the last dot, lowercased, to a MIME type; a name with no dot uses the
     * whole name, since lastIndexOf gives -1 and the substring then starts at 0.
     */
    private static String getFileType(String fileName)
    {
        String type = "";
        String end = fileName.substring(fileName.lastIndexOf(".")+ 1, fileName.length()).toLowerCase();

        // Branches are tried in order and the first match wins, so an extension listed under more
        // than one group gets the earlier type.
        if ((end.equals("m4a")) || (end.equals("mp3")) || (end.equals("mid")) ||
                (end.equals("xmf")) || (end.equals("ogg")) || (end.equals("wav"))
                || (end.equals("avi")) || (end.equals("rmvb")) || (end.equals("aac"))
                || (end.equals("amr")))
        {
            type = "audio";
        }
        else if ((end.equals("3gp")) || (end.equals("mp4")) || (end.equals("mpe"))
                || (end.equals("mpg4")) || (end.equals("wmv")) || (end.equals("m3u"))
                || (end.equals("m4a")) || (end.equals("m4b")) || (end.equals("m4u"))
                || (end.equals("m4v")) || (end.equals("mov")))
        {
            type = "video";
        }
        else if ((end.equals("jpg")) || (end.equals("gif")) ||
                (end.equals("png")) || (end.equals("jpeg"))|| (end.equals("bmp")))
        {
            type = "image";
        }
        else if ((end.equals("apk")))
        {
            type = "application/vnd.android.package-archive";
        }
        else if ((end.equals("doc")))
        {
            type = "application/msword";
        }
        else if ((end.equals("docx")))
        {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        else if ((end.equals("xls")))
        {
            type = "application/vnd.ms-excel";
        }
        else if ((end.equals("xlsx")))
        {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        else if ((end.equals("txt")) || (end.equals("cpp"))
        		|| (end.equals("conf"))|| (end.equals("prop"))
        		|| (end.equals("log"))	|| (end.equals("java"))
                || (end.equals("xml"))	|| (end.equals("h"))
        		|| (end.equals("sh"))	|| (end.equals("rc")) )
        {
            type = "text/plain";
        }
        else if ((end.equals("pdf")))
        {
            type = "application/pdf";
        }
        else if ((end.equals("ppt")))
        {
            type = "application/vnd.ms-powerpoint";
        }
        else if ((end.equals("pptx")))
        {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        }
        else if ((end.equals("bin")))
        {
            type = "application/octet-stream";
        }
        else if ((end.equals("asf")))
        {
            type = "video/x-ms-asf";
        }
        else if ((end.equals("exe")))
        {
            type = "application/octet-stream";
        }
        else if ((end.equals("gtar")))
        {
            type = "application/x-gtar";
        }
        else if ((end.equals("gz")))
        {
            type = "application/x-gzip";
        }
        else if ((end.equals("htm")) || (end.equals("html")))
        {
            type = "text/html";
        }
        else if ((end.equals("jar")))
        {
            type = "application/java-archive";
        }
        else if ((end.equals("js")))
        {
            type = "application/x-javascript";
        }
        else if ((end.equals("jar")))
        {
            type = "application/java-archive";
        }
        else if ((end.equals("msg")))
        {
            type = "application/vnd.ms-outlook";
        }
        else if ((end.equals("mpc")))
        {
            type = "application/vnd.mpohun.certificate";
        }
        else if ((end.equals("rtf")))
        {
            type = "application/rtf";
        }
        else if ((end.equals("wps")))
        {
            type = "application/vnd.ms-works";
        }
        else {
            type = "*";
        }

        if ((type.equals("video"))&&(type.lastIndexOf("/") == -1)) {
            type = type + "/" + end;
        } else if (type.lastIndexOf("/") == -1) {
            type = type + "/" + "*";
        }

        return type;
    }

}
