/*
 * Observable, serializable base for data beans that adds a clicked flag. It implements clone as a
 * deep copy by serializing the bean and reading it back, and falls back to a shallow Object.clone
 * if that round trip throws.
 */
package com.fentalio.net.bean;

import androidx.databinding.BaseObservable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BaseBean extends BaseObservable implements Serializable, Cloneable{
	public static final long serialVersionUID = 1L;
	
	private boolean clicked;

	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			return deepCopy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.clone();
	}
	

	/**
	 * 深度copy
	 */
	public Object deepCopy() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); // 字节数组输出流

		// 序列化,将对象写到流里面
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// Every field reachable from a subclass must be Serializable, or writeObject throws and
		// clone falls back to a shallow copy.
		oos.writeObject(this);

		// 反序列化,读取在流里面的对象
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();

	}


	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
}
