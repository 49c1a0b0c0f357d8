/*
 * Holds a city id, name and citypy string, with an empty constructor and one that sets all three
 * fields.
 */
package cn.com.telrinex.takeout.zbean;

import java.io.Serializable;

public class ShengBean implements Serializable {
	private int id;
	private String cityname;
	private String citypy;
	
	public ShengBean(){}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCitypy() {
		return citypy;
	}

	public void setCitypy(String citypy) {
		this.citypy = citypy;
	}
	
	public ShengBean(int id,String city,String pinyin){
		this.id = id;
		this.cityname = city;
		this.citypy = pinyin;
	}
	
	/**
	 * Joins name, id and citypy with underscores: name Foo, id 3, citypy foo gives Foo_3_foo; an
	 * unset name prints as null.
	 */
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(cityname)).append("_")
				.append(id).append("_").append(citypy).toString();
	}
	
	
}
