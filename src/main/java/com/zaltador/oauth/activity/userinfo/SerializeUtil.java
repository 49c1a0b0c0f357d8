/*
 * Saves and loads one Serializable object per class, in a file named by the directory prefix plus
 * the class's simple name. The writer derives that name from the object and the reader takes it as
 * an argument, so both must agree on it. Errors in either direction are printed and swallowed.
 */
package com.zaltador.oauth.activity.userinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtil<T extends Serializable> {
	private String path;
	public SerializeUtil(String path){
		this.path = path;
	}

	// write the object with Java serialization to path + class name
	public void serializeToFile(T obj) {
		
		try {
			// The runtime class is used, so a subclass instance is stored under the subclass name.
			String name = obj.getClass().getSimpleName();
			File file = new File(path + name);
			if(!file.exists()) {
				file.createNewFile();
			}
			
			FileOutputStream fs = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(obj);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// read a serialized object back, null on failure
	@SuppressWarnings("unchecked")
	public T decodeSerializeFromFile(String ObjectName) {
		Serializable obj = null;
		try {
			FileInputStream fis = new FileInputStream(path+ObjectName);
			ObjectInputStream is = new ObjectInputStream(fis);
			obj = (Serializable) is.readObject();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) obj;
	}
}
