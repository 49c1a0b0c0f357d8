/*
 * Plain mutable bean: three fields with matching getters and setters, and no checks.
 */
package com.zaltador.oauth.vo;

/**
 * A province or a city of the area database.
 */
public class AreaInfo {
	private int id;
	private String name;
	private String provinceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
