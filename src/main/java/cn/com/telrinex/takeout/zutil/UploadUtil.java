/*
 * Uploads a locally saved customer submission, with its photos and text fields, as one multipart
 * POST, and reports the total size of those photos. Photo names come from the bean's context
 * string split on semicolons. Both upFile and getUpSize resolve these names under the camer
 * directory of the app data folder.
 */
package cn.com.telrinex.takeout.zutil;

import android.content.Context;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadUtil {
	public static final String UP_CUS_TAKOUT_URL = "http://upload.example/waimai_ht/get_post2.php?cmd=addphoto";

	/**
	 * Missing photos are skipped, and if none exist the method returns true without sending
	 * anything. Any exception while building the form returns false before a request is made. A
	 * server reply of 1 or 3 counts as success and marks the record through CusQuery.updateData.
	 */
	public static boolean upFile(CusBean bean, Common comm, Context activity) {
		boolean b = false;
		MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
		try {
			String imgSavePath = comm.getAppDataPath() + "camer";
			String[] fs = bean.getContext().split("\\;");
			File[] files = new File[fs.length];
			int kcount = 0;
			for (int i = 0; i < files.length; i++) {
				files[i] = new File(imgSavePath + "/" + fs[i]);
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].exists()) {
					kcount++;
					ContentBody cbFile = new FileBody(files[i]);
					mpEntity.addPart("photo[]", cbFile);
				}
			}
			if (kcount == 0) {
				return true;
			}
			
			// Name, address, shop address and review text are sent as UTF-8; phone, score and qq
			// use StringBody's default charset.
			ContentBody cbFile = new StringBody(bean.getName(), Charset.forName("utf-8")); 
			mpEntity.addPart("name", cbFile); 
			cbFile = new StringBody(bean.getPhone()); 
			mpEntity.addPart("phone", cbFile); 
			cbFile = new StringBody(bean.getOther1(), Charset.forName("utf-8")); 
			mpEntity.addPart("address", cbFile); 
			// The shop address body is built here but added after the review fields, so the part
			// order is name, phone, address, dianping, pingfen, busaddress, qq.
			cbFile = new StringBody(bean.getAddress(), Charset.forName("utf-8")); 
			String dpInfo=bean.getOther3();
			// other3 is read as "score==text", as CustomAddImageActivity stores it. A value without
			// the separator is dropped by the empty catch, so the other fields are still sent.
			if(dpInfo!=null &&dpInfo.length()>0){
				try {
					String[] dpStr=dpInfo.split("==");
					ContentBody cbdp = new StringBody(dpStr[1], Charset.forName("utf-8"));
					ContentBody cbfen = new StringBody(dpStr[0]); 
					mpEntity.addPart("dianping", cbdp); 
					mpEntity.addPart("pingfen", cbfen); 
				} catch (Exception e) {
				} 
			}
			mpEntity.addPart("busaddress", cbFile); 
			cbFile = new StringBody(bean.getOther2()); 
			mpEntity.addPart("qq", cbFile); 
		} catch (Exception e) {
			return false;
		}
		String res = HttpPostGetUitl.SendMultipartFile(UP_CUS_TAKOUT_URL,
				mpEntity, -1);
		if (res.trim().equals("1")||res.trim().equals("3")) {
			CusQuery.updateData(bean.getId());
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	public static String getUpSize(CusBean bean) {
		long size = 0;
		String imgSavePath = App.app.comm.getAppDataPath() + "camer";
		String[] fs = bean.getContext().split("\\;");
		File[] files = new File[fs.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(imgSavePath + "/" + fs[i]);
			if (files[i].exists()) {
				size += files[i].length();
			}
		}
		if (size == 0) {
			return "";
		} else {
			// size / 1024 is integer division done before the conversion to double. 3,000 bytes
			// gives 2, shown as 3.0KB after 1 is added. 2,000,000 bytes gives 1953, which is over
			// 1500, so it is shown as 1.9MB.
			double dsize = size / 1024;
			if (dsize < 1500) {
				return (1 + dsize) + "KB";
			} else {
				dsize = dsize / 1024;
				return String.format("%.1f", dsize)+ "MB";
			}
		}
	}
}
