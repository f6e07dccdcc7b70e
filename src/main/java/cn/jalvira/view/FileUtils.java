/*
 * Creates files and directories under the external storage root and copies an input stream into a
 * new file there. Paths are built by plain concatenation onto SDPATH, which ends in a slash, so a
 * directory name has to end in a slash itself: "apk/" plus "a.apk" gives root/apk/a.apk.
 */
package cn.jalvira.view;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH=null;
public FileUtils(){
	//得到当前外部存储设备的目录
	SDPATH=Environment.getExternalStorageDirectory()+"/";
}
public String getSDPATH(){
	return SDPATH;
}
//在SD卡上创建文件
public File createFile(String fileName)throws IOException{
	File file = new File(SDPATH+fileName);
	file.createNewFile();
	return file;
}
	//在SD卡上创建目录
	public File createDir(String dirName)throws IOException{
		File dir=new File(SDPATH+dirName);
		dir.mkdir();
		return dir;
	}
	//判断文件是否存在
public boolean isExist(String fileName){
	File file =new File(SDPATH+fileName);
	return file.exists();
}
public File writeToSDPATHFromInput(String URLPath,String DirName,String fileName, InputStream input){
	File file = null;
	OutputStream os=null;
	try{
		createDir(DirName);
		file=createFile(DirName+fileName);
		os=new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int readLen =0;
		while ((readLen=input.read(buffer)) != -1){
			os.write(buffer,0,readLen);
		}
	}catch (Exception e){
		e.printStackTrace();
	}finally {
		try{
			if(os != null){
				os.close();
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	// Returns null when the file cannot be created. Only the output stream is closed here, so the
	// caller still owns the input.
	return file;
}
}
